/*
 * Base for a modeless keyboard dialog that can be detached from its frame. It holds the panel, the
 * detach button, the key components and the LED map that subclasses fill in. It also gives default
 * no-op LED and positioning hooks. Closing the window and Detach both click the detach button, so
 * that button must exist before either is used.
 */
package pelbemex;

import java.awt.Dialog;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public abstract class KeyboardDlg extends JDialog 
{  
    protected JFrame mOwner;
    protected JPanel mKeyboardPanel;
    protected JButton mBtnDetach;

    protected JComponent[] mKeyboardComps;
    protected int[][] mLedCompsMap;

    protected boolean mIsTranslucent;

    public KeyboardDlg(JFrame owner, String title, ModalityType modalityType) 
    {
        // The null Dialog owner leaves the dialog independent of the frame, and the cast picks
        // this constructor overload. The frame is kept in mOwner for positioning and overlap
        // checks.
        super((Dialog)null, title, modalityType);
        
        mOwner = owner;
        
        mIsTranslucent = false;
        
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing goes through the detach button, so the same listeners run as for a
                // click.
                mBtnDetach.doClick();
            }
        });
    }
    
    public KeyboardDlg(JFrame owner, String title) 
    {
        this(owner, title, ModalityType.MODELESS);
    }
    
    public void SetLed(int index, int state) {}
    public void SetKeyboardPosition() { }
    
    final public JPanel GetKeyboardPanel()
    {
        return mKeyboardPanel;
    }
    
    public void Detach() {
        mBtnDetach.doClick();
    }

    public void addDetachListener(ActionListener a) {
        mBtnDetach.addActionListener(a);
    }

    /**
     * True when the dialog and the owner frame overlap on screen.
     */
    final public boolean IsIntersect() {
        return mOwner.getBounds().intersects(this.getBounds());
    }
}
