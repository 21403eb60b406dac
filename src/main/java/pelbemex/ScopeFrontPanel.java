/*
 * Abstract base for an oscilloscope front panel. The constructor parses the model string into a
 * model number, an MSO flag, a four-channel flag and a bandwidth code, and a subclass builds the
 * four panels and the keyboard dialog from them. The getters return those panels, and the other
 * methods forward to the keyboard dialog, so a subclass must create it before any of them is
 * called.
 */
package pelbemex;

import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;

public abstract class ScopeFrontPanel {
    protected JPanel mLeftPanel;
    protected JPanel mRightPanel;
    protected JPanel mTopPanel;
    protected JPanel mBottomPanel;
    protected JFrame mViewportFrame;
    
    protected String mModelNum;
    protected boolean mIsMso;
    protected boolean mIs4Chan;
    protected int mSampleRate = 0;
    protected int mBandwidth = 0;
    protected KeyboardDlg mKeyboardDlg;
    
    protected String mImageFolder;
    
    public ScopeFrontPanel(String model, JFrame viewportFrame) {
        mViewportFrame = viewportFrame;
        
        // The model string is expected as "<type> <number>", for example "MSO 3034A"; the number
        // must have at least four characters.
        mModelNum = model.split(" ")[1];
        mIsMso = model.substring(0, 3).equals("MSO");
        // "3034A" has '4' at index 3, so it counts as four-channel.
        mIs4Chan = mModelNum.charAt(3) == '4';
        // Characters 1 and 2 form the bandwidth code: "3034A" gives "03", which is 3.
        mBandwidth = Integer.valueOf(mModelNum.substring(1, 3));
    }

    public final JPanel GetLeftPanel() {
        return mLeftPanel;
    }

    public final JPanel GetRightPanel() {
        return mRightPanel;
    }

    public final JPanel GetTopPanel() {
        return mTopPanel;
    }

    public final JPanel GetSoftkeyPanel() {
        return mBottomPanel;
    }

    public final JPanel GetKeyboardPanel() {
        return mKeyboardDlg.GetKeyboardPanel();
    }

    public final void SetLed(int ledId, int status) {
        mKeyboardDlg.SetLed(ledId, status);
    }

    /**
     * The keyboard counts as detached exactly when its dialog is visible.
     */
    public final boolean IsKeyboardDetached() {
        return mKeyboardDlg.isVisible();
    }
    public void DetachKeyboard() {
        mKeyboardDlg.Detach();
    }

    public final void Close() {
        mKeyboardDlg.dispose();
    }

    public void addKeyboardDetachListener(ActionListener listener) {
        mKeyboardDlg.addDetachListener(listener);
    }

    public final boolean IsIntersect() {
        return mKeyboardDlg.IsIntersect();
    }
}
