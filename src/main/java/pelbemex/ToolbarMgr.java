/*
 * Builds the two toolbars of UI type 1. The horizontal bar has Back and 1 to 6; the vertical bar
 * has a button per analog channel, plus Digital if there are any digital channels. A click sends
 * the button's key id through FrontPanelUtils as a press and then a release. Buttons with a
 * shortcut are stored by key code, so a key press can be checked with IsKeyMapped and fired with
 * MapShortcuts.
 */
package pelbemex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JToolBar;

/**
 * The two toolbars of UI type 1. Each button takes the next toolbar key id, from 1, in creation
 * order, and sends it as a key press and release.
 */
public class ToolbarMgr
{
    /**
     * With 4 analog channels the ids are Back 1, digits 2 to 7, Ch1 to Ch4 8 to 11, and Digital
     * 12. Changing the creation order changes the ids sent.
     */
    private int mCurrentKeyId = 1;
    private JToolBar mHorzToolbar;
    private JToolBar mVertToolbar;
    // Key code of a shortcut to the button it clicks.
    private Hashtable<Integer, JButton> mShortcuts = new Hashtable<Integer, JButton>();

    public ToolbarMgr()
    {
        mHorzToolbar = new JToolBar(JToolBar.HORIZONTAL);
        mHorzToolbar.setFloatable(false);
        AddButton(mHorzToolbar, "Back", KeyEvent.VK_ESCAPE);
        // VK_1 to VK_6 are consecutive codes, so VK_0 + i is the digit key for button i.
        for (int i = 1; i <= 6; i++) {
            AddButton(mHorzToolbar, String.valueOf(i), KeyEvent.VK_0 + i);
        }

        mVertToolbar = new JToolBar(JToolBar.VERTICAL);
        mVertToolbar.setFloatable(false);
        // The counts are read once, so the toolbar shows the values they have when it is
        // constructed.
        int analogChannels = FrontPanelUtils.Instance().GetAnalogChanCount();
        for (int i = 1; i <= analogChannels; i++) {
            AddButton(mVertToolbar, "Ch" + i, KeyEvent.VK_UNDEFINED);
        }
        if (FrontPanelUtils.Instance().GetDigitalChanCount() > 0) {
            AddButton(mVertToolbar, "Digital", KeyEvent.VK_UNDEFINED);
        }
    }

    private void AddButton(JToolBar toolbar, String name, int shortcutKey)
    {
        final int keyId = mCurrentKeyId++;
        JButton button = new JButton(name);
        // Not focusable, so clicking a button leaves keyboard focus on the scope screen.
        button.setFocusable(false);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FrontPanelUtils.Instance().SendKeyEvent(keyId, 1);
                FrontPanelUtils.Instance().SendKeyEvent(keyId, 0);
            }
        });
        // VK_UNDEFINED marks buttons without a shortcut.
        if (shortcutKey != KeyEvent.VK_UNDEFINED) {
            mShortcuts.put(shortcutKey, button);
        }
        toolbar.add(button);
    }

    public JToolBar GetWXGAHorzToolbar()
    {
        return mHorzToolbar;
    }

    public JToolBar GetWXGAVertToolbar()
    {
        return mVertToolbar;
    }

    public boolean IsKeyMapped(int keyCode)
    {
        return mShortcuts.containsKey(keyCode);
    }

    public void MapShortcuts(int keyCode)
    {
        if (mShortcuts.containsKey(keyCode)) {
            // doClick runs the same listener as a mouse click, sending press and release.
            mShortcuts.get(keyCode).doClick();
        }
    }
}
