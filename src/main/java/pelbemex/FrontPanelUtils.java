/*
 * Sends front-panel user actions to a CConn connection and reads scope details back from it. The
 * singleton is created on first use and builds its key-code map at that time. Init must supply the
 * connection before events go out: until then every Send method does nothing, and the
 * channel-count, model and frame getters return 0, an empty string or null. Every event becomes a
 * writeFrontPanelEvent call made of a numeric event code and four int arguments, with unused
 * arguments passed as 0.
 */
package pelbemex;

import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JFrame;

/**
 *  The front panel server events utility class.
 *
 */

public class FrontPanelUtils {

    private CConn mConn = null;
    private static FrontPanelUtils mInstance;

    /**
     * Event-type codes 0 to 10, sent as the first argument of writeFrontPanelEvent.
     */
    private final int mMENUITEM_EVENT       = 0;
    private final int mTOOLBAR_EVENT        = 1;
    private final int mSET_EVENT            = 2;
    private final int mSET_MAX_EVENT        = 3;
    private final int mSET_DEF_EVENT        = 4;
    private final int mSET_MIN_EVENT        = 5;
    private final int mKEY_DOWN_EVENT       = 6;
    private final int mKEY_UP_EVENT         = 7;
    private final int mKEY_HELD_DOWN_EVENT  = 8;
    private final int mKEY_RELEASED_EVENT   = 9;
    private final int mKNOB_EVENT           = 10;

    private Hashtable<Integer, Integer> mKeyCodeMap;
    private boolean mUseKbForToolbar = false;

    private FrontPanelUtils()
    {
    }

    /**
     * Lazily creates the single instance and fills its key map once, so GetKeysyms works even
     * before Init is called.
     */
    public static FrontPanelUtils Instance()
    {
        if(mInstance == null) {
            mInstance = new FrontPanelUtils();
            mInstance.InitKeyCodeMap();
        }
        return mInstance;
    }

    public void Init(CConn conn)
    {
        mConn = conn;
    }

    public void SendMenuItemEvent(int id)
    {
        if (mConn != null) {
            mConn.writeFrontPanelEvent(mMENUITEM_EVENT, id, 0, 0, 0);
        }
    }

    /**
     * Uses the toolbar event code, not a key event code, and passes the key and its state as the
     * two arguments.
     */
    public void SendKeyEvent(int key, int state)
    {
        if (mConn != null) {
            mConn.writeFrontPanelEvent(mTOOLBAR_EVENT, key, state, 0, 0);
        }
    }

    public void SendSetEvent(int id, int key, double value)
    {
        // A double does not fit one int argument, so its raw IEEE 754 bits are split into two
        // ints; for example, 1.0 becomes bits 0x3FF0000000000000, sent as low word 0 and high word
        // 0x3FF00000.
        long lvalue=Double.doubleToRawLongBits(value);
        int xpos=((int)lvalue);			// low 4 bytes
        int ypos=((int)(lvalue>>32));	// high 4 bytes

        if (mConn != null) {
            mConn.writeFrontPanelEvent(mSET_EVENT, id, key, xpos, ypos);
        }
    }

    public void SendSetMaxEvent(int id, int key)
    {
        if (mConn != null) {
            mConn.writeFrontPanelEvent(mSET_MAX_EVENT, id, key, 0, 0);
        }
    }

    public void SendSetDefEvent(int id, int key)
    {
        if (mConn != null) {
            mConn.writeFrontPanelEvent(mSET_DEF_EVENT, id, key, 0, 0);
        }
    }

    public void SendSetMinEvent(int id, int key)
    {
        if (mConn != null) {
            mConn.writeFrontPanelEvent(mSET_MIN_EVENT, id, key, 0, 0);
        }
    }

    public void SendKeyDown(int id, int key)
    {
        if (mConn != null) {
            mConn.writeFrontPanelEvent(mKEY_DOWN_EVENT, id, key, 0, 0);
        }
    }

    public void SendKeyUp(int id, int key)
    {
        if (mConn != null) {
            mConn.writeFrontPanelEvent(mKEY_UP_EVENT, id, key, 0, 0);
        }
    }

    public void SendKeyHeldDown(int id, int key)
    {
        if (mConn != null) {
            mConn.writeFrontPanelEvent(mKEY_HELD_DOWN_EVENT, id, key, 0, 0);
        }
    }

    public void SendKeyReleased(int id, int key)
    {
        if (mConn != null) {
            mConn.writeFrontPanelEvent(mKEY_RELEASED_EVENT, id, key, 0, 0);
        }
    }

    /**
     * Both knob directions share one event code, and the direction is carried as a flag bit ORed
     * into the id: 0x40 for clockwise, so id 3 is sent as 0x43.
     */
    public void SendKnobCW(int id)
    {
        if (mConn != null) {
            mConn.writeFrontPanelEvent(mKNOB_EVENT, id|0x40, 0, 0, 0);
        }

    }

    /**
     * Counter-clockwise sets bit 0x80 instead, so id 3 is sent as 0x83.
     */
    public void SendKnobCCW(int id)
    {
        if (mConn != null) {
            mConn.writeFrontPanelEvent(mKNOB_EVENT, id|0x80, 0, 0, 0);
        }
    }

    public int GetAnalogChanCount()
    {
        if (mConn != null) {
            return mConn.mNumAnalogChannels;
        }
        else {
            return 0;
        }
    }

    public int GetDigitalChanCount()
    {
        if (mConn != null) {
            return mConn.mNumDigitalChannels;
        }
        else {
            return 0;
        }
    }

    public String GetScopeModel()
    {
        if (mConn != null) {
            return mConn.mScopeModel;
        }
        else {
            return "";
        }
    }

    /**
     * Only the Home, End and four arrow keys are mapped, each to its X11 keysym value.
     */
    private void InitKeyCodeMap()
    {
        //init map from key code to X11 key sym
        mKeyCodeMap = new Hashtable<Integer, Integer>();

        //Home
        mKeyCodeMap.put(KeyEvent.VK_HOME, 0xff50);
        //END
        mKeyCodeMap.put(KeyEvent.VK_END, 0xff57);
        //Arrow Left
        mKeyCodeMap.put(KeyEvent.VK_LEFT, 0xff51);
        //Arrow Up
        mKeyCodeMap.put(KeyEvent.VK_UP, 0xff52);
        //Arrow Right
        mKeyCodeMap.put(KeyEvent.VK_RIGHT, 0xff53);
        //Arrow Down 
        mKeyCodeMap.put(KeyEvent.VK_DOWN, 0xff54);
    }

    /**
     * Returns 0 for any key code that has no entry in the map.
     */
    public int GetKeysyms(int keycode)
    {
        if (mKeyCodeMap.containsKey(keycode)) {
            return mKeyCodeMap.get(keycode);
        }
        else {
            return 0;
        }
    }

    /**
     * The flag is stored even when no connection is set; with a connection, it also asks the
     * connection to refresh its keyboard-use status and to move focus to the desktop.
     */
    public void SetUseKbForToolbar(boolean useKbForToolbar)
    {
        mUseKbForToolbar = useKbForToolbar;
        if (mConn != null) {
            mConn.UpdateUseKbStatus();
            mConn.moveFocusToDesktop();
        }
    }
    public boolean IsKbUseForToolbar()
    {
        return mUseKbForToolbar;
    }

    public void ShowOptions()
    {
        mConn.mOptionsDlg.showDialog();
    }

    public void ShowInfo()
    {
        mConn.showInfo();
    }

    public void ShowAbout()
    {
        mConn.mAboutDlg.showDialog();
    }

    public JFrame GetMainFrame()
    {
        if (mConn != null) {
            return mConn.mViewport;
        }
        else {
            return null;
        }
    }
}
