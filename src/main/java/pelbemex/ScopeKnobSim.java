/*
 * Acts as an invisible or plain hot area that sends one fixed knob step, clockwise or
 * counter-clockwise for knob mId, on each left press. While the pointer hovers with no modifier
 * held, it draws a red ring to show the target.
 */
package pelbemex;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

@SuppressWarnings("serial")
public class ScopeKnobSim extends KeyComponent
{
  int mId;
  boolean mTurnCW;
  boolean mMouseEntered = false;
  
  public ScopeKnobSim(int id, boolean turnCw, int x, int y, Dimension dim)
  {
    this(id, turnCw, x, y, dim, true);
  }
  
  public ScopeKnobSim(int id, boolean turnCw, int x, int y, Dimension dim, boolean visible)
  {
    mId = id;
    mTurnCW = turnCw;
    Init(x, y, dim);

    setVisible(visible);
    
    // The whole component rectangle counts as the click region.
    mClickRgn = new Rectangle(0, 0, dim.width, dim.height);
  }
  
  @Override
  public void mouseEntered(MouseEvent e) 
  {
    // Entering with a button or modifier held, such as during a drag, neither runs KeyComponent's
    // enter handling nor shows the ring.
    if (e.getModifiers() == 0)
    {
      super.mouseEntered(e);
      mMouseEntered = true;
      repaint();
    }
  }

  @Override
  public void mouseExited(MouseEvent e) 
  {
    if (e.getModifiers() == 0)
    {
      super.mouseExited(e);
    }
    // A press inside followed by a drag out exits with the button held, so the ring is cleared
    // whatever is held.
    mMouseEntered = false;
    repaint();
  }

  public void mousePressed(MouseEvent e) 
  {
    if (e.getButton() == MouseEvent.BUTTON1)
    {
      super.mousePressed(e);

      if (mTurnCW)
      {
        FrontPanelUtils.Instance().SendKnobCW(mId);
      }
      else
      {
        FrontPanelUtils.Instance().SendKnobCCW(mId);
      }
    }
  }

  public void paintComponent(Graphics g)
  {
    super.paintComponent(g);

    if (mMouseEntered)
    {
      g.setColor(new Color(0xE0, 0x00, 0x00));
      Rectangle r = this.getBounds();
      // The width and height are reduced by one so the right and bottom edges of the oval stay
      // inside the component.
      g.drawOval(0, 0, r.width - 1, r.height - 1);
    }
  }
}
