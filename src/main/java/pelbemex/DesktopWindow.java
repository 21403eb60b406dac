/*
 * Shows the framebuffer and turns local input into RFB messages. CConn's reader thread writes
 * pixels into the image through setPixels while the event thread paints it; both hold the image's
 * lock. Mouse events keep a running button mask that every pointer message carries. Key presses
 * either run a toolbar shortcut or go out as keysyms, and typed characters are sent as a down/up
 * pair.
 */
package pelbemex;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The scope's screen: paints the framebuffer and sends the pointer and keys to the scope.
 */
class DesktopWindow extends JComponent
    implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener
{
  /**
   * TYPE_INT_RGB ignores the top byte, so the pixels CConn builds with a zero top byte still draw
   * opaque.
   */
  private BufferedImage mImage;
  private CConn mConn;
  /**
   * Holds the buttons currently down, so drags and wheel notches carry them along.
   */
  private int mButtonMask = 0;
  // Set when a pressed key ran a toolbar shortcut, so its typed character is not sent.
  private boolean mShortcutPressed = false;

  public DesktopWindow(int width, int height, CConn conn)
  {
    mConn = conn;
    mImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    // The component's preferred size equals the framebuffer size, so one screen pixel maps to one
    // scope pixel.
    setPreferredSize(new Dimension(width, height));
    // Focus is needed for key events; mousePressed asks for it.
    setFocusable(true);
    addMouseListener(this);
    addMouseMotionListener(this);
    addMouseWheelListener(this);
    addKeyListener(this);
  }

  public void setPixels(int x, int y, int w, int h, int[] pixels)
  {
    synchronized (mImage)
    {
      mImage.setRGB(x, y, w, h, pixels, 0, w);
    }
  }

  @Override
  public void paintComponent(Graphics g)
  {
    synchronized (mImage)
    {
      g.drawImage(mImage, 0, 0, null);
    }
  }

  private void sendPointer(MouseEvent e)
  {
    // Clamps to the framebuffer; on an 800-wide screen, x = -5 is sent as 0 and x = 900 as 799.
    int x = Math.max(0, Math.min(e.getX(), mImage.getWidth() - 1));
    int y = Math.max(0, Math.min(e.getY(), mImage.getHeight() - 1));
    mConn.writePointerEvent(mButtonMask, x, y);
  }

  // Button mask bits: 1 left, 2 middle, 4 right.
  private int buttonBit(MouseEvent e)
  {
    if (SwingUtilities.isLeftMouseButton(e))
      return 1;
    if (SwingUtilities.isMiddleMouseButton(e))
      return 2;
    if (SwingUtilities.isRightMouseButton(e))
      return 4;
    return 0;
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    requestFocusInWindow();
    mButtonMask |= buttonBit(e);
    sendPointer(e);
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    mButtonMask &= ~buttonBit(e);
    sendPointer(e);
  }

  @Override
  public void mouseDragged(MouseEvent e)
  {
    sendPointer(e);
  }

  @Override
  public void mouseMoved(MouseEvent e)
  {
    sendPointer(e);
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e)
  {
    // A notch is the wheel button pressed and released: 8 up, 16 down.
    int bit = (e.getWheelRotation() < 0) ? 8 : 16;
    // Each notch sends two pointer messages; a rotation of -2 sends four, with bit 8 set, cleared,
    // set and cleared, while held buttons stay set.
    for (int i = 0; i < Math.abs(e.getWheelRotation()); i++)
    {
      mButtonMask |= bit;
      sendPointer(e);
      mButtonMask &= ~bit;
      sendPointer(e);
    }
  }

  @Override
  public void mouseClicked(MouseEvent e) { }

  @Override
  public void mouseEntered(MouseEvent e) { }

  @Override
  public void mouseExited(MouseEvent e) { }

  @Override
  public void keyPressed(KeyEvent e)
  {
    FrontPanelUtils utils = FrontPanelUtils.Instance();
    // The shortcut check comes first; the flag then suppresses both the typed character and the
    // release for this key.
    if (utils.IsKbUseForToolbar() && mConn.mViewport.IsKeyMapped(e.getKeyCode()))
    {
      mShortcutPressed = true;
      mConn.mViewport.ExecuteToolbarShortcuts(e.getKeyCode());
      return;
    }
    // Keys whose keysym is 0 send nothing here; characters reach the scope through keyTyped.
    int keysym = utils.GetKeysyms(e.getKeyCode());
    if (keysym != 0)
    {
      mConn.writeKeyEvent(keysym, true);
    }
  }

  @Override
  public void keyReleased(KeyEvent e)
  {
    // AWT delivers pressed, typed and then released, so the flag is still set for keyTyped and is
    // cleared only here.
    if (mShortcutPressed)
    {
      mShortcutPressed = false;
      return;
    }
    int keysym = FrontPanelUtils.Instance().GetKeysyms(e.getKeyCode());
    if (keysym != 0)
    {
      mConn.writeKeyEvent(keysym, false);
    }
  }

  @Override
  public void keyTyped(KeyEvent e)
  {
    // Characters typed with Ctrl or Alt are menu accelerators, not text.
    if (mShortcutPressed || e.isControlDown() || e.isAltDown())
    {
      return;
    }
    // The character is used as the keysym, so 'a' goes out as 0x61.
    mConn.writeKeyEvent(e.getKeyChar(), true);
    mConn.writeKeyEvent(e.getKeyChar(), false);
  }
}
