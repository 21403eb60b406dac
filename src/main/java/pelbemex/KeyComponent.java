/*
 * Clickable Swing key that turns left-button presses inside its click region into key events for
 * FrontPanelUtils. A press starts a KeyHeldDownChecker and sends key-down. The matching release
 * either cancels the checker and sends key-up, or, if the checker has already finished, sends
 * key-released. Preferred, minimum and maximum sizes all report the current size, so the key keeps
 * its size.
 */
package pelbemex;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

public class KeyComponent extends JComponent implements MouseListener
{
    /**
     * Static, so the folder set through SetImgFolder is shared by every key.
     */
    protected static String mImageFolder;

    protected KeyHeldDownChecker mKeyHeldDownChecker;
    
    protected boolean mMousePressed = false;
    protected boolean mLedOn = false;
    
    /**
     * Row and col of -1 mark a key with no hardware position; for example, the no-argument
     * constructor gives (-1, -1), so presses only repaint and nothing is sent.
     */
    protected int mRow = -1;
    protected int mCol = -1;

    /**
     * Read on every left press, so it must be assigned before the first click.
     */
    protected Shape mClickRgn;

    public KeyComponent() { this(-1, -1); }

    protected void Init(int x, int y, Dimension size) 
    {
        setBounds(x, y, size.width, size.height);
        setPreferredSize(size);
        setMinimumSize(size);
        setMaximumSize(size);
    }
    
    protected void Init(int x, int y, int w, int h) {
        Init(x, y, new Dimension(w,h));
    }
    
    public KeyComponent(int row, int col)
    {   
        super();

        mRow = row;
        mCol = col;
        
        enableInputMethods(true);
        addMouseListener(this);
        
        setFocusable(true);
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) 
    {
        // The hand cursor is set only when no mouse button or modifier key is held on entry.
        if (e.getModifiers() == 0) {
            ((JComponent)e.getSource()).setCursor(new Cursor(Cursor.HAND_CURSOR));
        }
    }

    @Override
    public void mouseExited(MouseEvent e) 
    {
    }

    @Override
    public void mousePressed(MouseEvent e) 
    {
        if ( e.getButton() == MouseEvent.BUTTON1 && 
             mClickRgn.contains(e.getPoint()) ) 
        {
            mMousePressed = true;
            repaint();
            
            // without a row/col this is not a real hardware key, so nothing is sent
                
            if ((mRow >= 0 || mCol >= 0))
            {
                mKeyHeldDownChecker = new KeyHeldDownChecker(mRow, mCol);
                mKeyHeldDownChecker.execute();
                FrontPanelUtils.Instance().SendKeyDown(mRow, mCol);
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) 
    {
        // Checking mMousePressed ignores releases whose press fell outside mClickRgn, so no key-up
        // is sent without a key-down.
        if ( e.getButton() == MouseEvent.BUTTON1 && mMousePressed ) 
        {
            mMousePressed = false;
            repaint();
            
            if ((mRow >= 0 || mCol >= 0))
            {
                // On release within about one second, the checker is cancelled so done() skips the
                // held-down event, then key-up is sent. Later releases send key-released, because
                // held-down was already sent.
                if (!mKeyHeldDownChecker.isDone()) {
                    mKeyHeldDownChecker.cancel(false);
                    FrontPanelUtils.Instance().SendKeyUp(mRow, mCol);
                }
                else {
                    FrontPanelUtils.Instance().SendKeyReleased(mRow, mCol);
                }
            }
        }
    }

    @Override
    public void setPreferredSize(Dimension d)
    {
        // Resizing here means the setPreferredSize call in Init sets the real size, which the size
        // getters below then report.
        setSize(d);
    }
    
    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(getWidth(), getHeight());
    }
    
    @Override
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }
    
    @Override
    public Dimension getMaximumSize()
    {
        return getPreferredSize();
    }

    public void SetLed(boolean on) {
        if (on != mLedOn) {
            mLedOn = on;
            repaint();
        }
    }

    static void SetImgFolder(String folder) {
        mImageFolder = folder;
    }
}
