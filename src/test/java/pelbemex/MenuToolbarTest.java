/*
 * Tests the viewer's menu bar and toolbars against ScopeStandIn, judging each action only by the
 * front panel and key lines the server logs. Menu items and accelerators must send fixed ids.
 * Toolbar buttons must send a press then a release (key=1, then key=0). A shortcut mode, switched
 * by F11 and F12, turns digit and Escape keys into toolbar clicks instead of typed keys. The Look
 * and Feel submenu lists the installed looks and restyles the window. Each test notes the log size
 * before acting, so waitForLines matches only lines sent afterwards.
 */
package pelbemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

class MenuToolbarTest extends ViewerTestBase {

    /**
     * Robot keys go to the focus owner, so the accelerator and typed-key checks need the desktop
     * to hold focus first. The click's own pointer lines are logged before a test reads its
     * 'from'.
     */
    private void focusScreen() throws Exception {
        click(desktop(), 400, 240);
        waitFor(() -> desktop().isFocusOwner());
    }

    /**
     * Casts every toolbar component to JButton, so any other kind of component would throw
     * ClassCastException; the list keeps toolbar order.
     */
    private static List<String> texts(JToolBar toolbar) {
        List<String> texts = new ArrayList<>();
        for (Component c : toolbar.getComponents()) {
            texts.add(((javax.swing.JButton) c).getText());
        }
        return texts;
    }

    @Test
    void menuItemsSendTheirActionIdsByClickAndAccelerator() throws Exception {
        // Four analog channels and sixteen digital ones; the server passes both counts to the
        // viewer in its ScopeInfo message.
        start("MSO 3034A", 4, 16, 1);
        ScopeMenubarLp menu = mConn.mViewport.mMenubar;
        focusScreen();
        int from = mScope.getLines().size();
        // Expected mapping, in order: Save/Recall gives id=1, Help id=34, F5 id=3, F8 id=6, Ctrl+1
        // id=7 and F1 id=34, the same id as the Help item. Other lines may come in between, since
        // only the order is checked.
        onEdt(() -> { menu.mSaveRecallItem.doClick(); menu.mHelpItem.doClick(); return null; });
        key(KeyEvent.VK_F5);
        key(KeyEvent.VK_F8);
        key(KeyEvent.VK_CONTROL, KeyEvent.VK_1);
        key(KeyEvent.VK_F1);
        waitForLines(from, "front panel event=0 id=1 key=0 x=0 y=0", "front panel event=0 id=34 key=0 x=0 y=0",
                "front panel event=0 id=3 key=0 x=0 y=0", "front panel event=0 id=6 key=0 x=0 y=0",
                "front panel event=0 id=7 key=0 x=0 y=0", "front panel event=0 id=34 key=0 x=0 y=0");
        // an accelerator is not typed text as well
        assertFalse(mScope.getLines().contains("key 0x31 down"));
    }

    @Test
    void toolbarsFollowTheChannelsAndSendKeyEvents() throws Exception {
        start("MSO 3034A", 4, 16, 1);
        ToolbarMgr toolbars = mConn.mViewport.mToolbarMgr;
        JToolBar horz = toolbars.GetWXGAHorzToolbar();
        JToolBar vert = toolbars.GetWXGAVertToolbar();
        // With 4 analog and 16 digital channels the vertical bar shows Ch1..Ch4 plus Digital; the
        // second start below, with 2 analog and 0 digital, shows only Ch1 and Ch2.
        assertEquals(List.of("Back", "1", "2", "3", "4", "5", "6"), texts(horz));
        assertEquals(List.of("Ch1", "Ch2", "Ch3", "Ch4", "Digital"), texts(vert));
        // getX and getY are relative to each component's parent; the check expects the horizontal
        // bar above the desktop and the vertical one to its left.
        assertTrue(horz.getY() < desktop().getY() && vert.getX() < desktop().getX());
        int from = mScope.getLines().size();
        // A single doClick yields both lines of a pair: the Back button sends id=1 with key=1,
        // then key=0; Ch1 sends id=8.
        onEdt(() -> { ((javax.swing.JButton) horz.getComponent(0)).doClick(); return null; });
        onEdt(() -> { ((javax.swing.JButton) vert.getComponent(0)).doClick(); return null; });
        waitForLines(from, "front panel event=1 id=1 key=1 x=0 y=0", "front panel event=1 id=1 key=0 x=0 y=0",
                "front panel event=1 id=8 key=1 x=0 y=0", "front panel event=1 id=8 key=0 x=0 y=0");
        // Closes the first viewer and server before start replaces the fields; @AfterEach then
        // closes the second one.
        stop();

        start("DSO 2012A", 2, 0, 1);
        assertEquals(List.of("Ch1", "Ch2"), texts(mConn.mViewport.mToolbarMgr.GetWXGAVertToolbar()));
    }

    @Test
    void toolbarShortcutModeClicksToolbarButtons() throws Exception {
        start("MSO 3034A", 4, 16, 1);
        ScopeMenubarLp menu = mConn.mViewport.mMenubar;
        focusScreen();
        int from = mScope.getLines().size();
        key(KeyEvent.VK_F11);
        assertTrue(menu.mShortcutMenuItem.isSelected());
        assertTrue(desktop().isFocusOwner());
        // In shortcut mode "1" clicks toolbar button "1" (id=2) and Escape clicks Back (id=1),
        // while X, which has no button, is still sent as keysym 0x78.
        key(KeyEvent.VK_1);
        key(KeyEvent.VK_ESCAPE);
        key(KeyEvent.VK_X);
        waitForLines(from, "front panel event=1 id=2 key=1 x=0 y=0", "front panel event=1 id=2 key=0 x=0 y=0",
                "front panel event=1 id=1 key=1 x=0 y=0", "front panel event=1 id=1 key=0 x=0 y=0",
                "key 0x78 down", "key 0x78 up");
        assertFalse(mScope.getLines().contains("key 0x31 down"));
        assertFalse(mScope.getLines().contains("key 0x1b down"));

        key(KeyEvent.VK_F12);
        assertTrue(menu.mTextMenuItem.isSelected());
        key(KeyEvent.VK_1);
        // Reuses the same 'from', and the first expected line is "key 0x78 up", so the 0x31 pair
        // must come after the shortcut-mode lines.
        waitForLines(from, "key 0x78 up", "key 0x31 down", "key 0x31 up");
    }

    @Test
    void lookAndFeelMenuRestylesTheWindow() throws Exception {
        start("MSO 3034A", 4, 16, 1);
        JMenu tools = mConn.mViewport.mMenubar.mToolsMenu;
        JMenu lookAndFeel = (JMenu) tools.getMenuComponent(tools.getMenuComponentCount() - 1);
        assertEquals("Look and Feel", lookAndFeel.getText());
        List<String> listed = new ArrayList<>();
        for (Component item : lookAndFeel.getMenuComponents()) {
            listed.add(((JMenuItem) item).getText());
        }
        List<String> expected = new ArrayList<>();
        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
            expected.add(info.getName());
        }
        // The menu omits CDE/Motif and Nimbus, but otherwise keeps the installed order.
        expected.removeAll(List.of("CDE/Motif", "Nimbus"));
        assertEquals(expected, listed);

        try {
            JMenuItem other = null;
            for (Component item : lookAndFeel.getMenuComponents()) {
                // Items are named by look-and-feel class name; this keeps the last item that is
                // not the current look.
                if (!item.getName().equals(UIManager.getLookAndFeel().getClass().getName())) {
                    other = (JMenuItem) item;
                }
            }
            JMenuItem chosen = other;
            onEdt(() -> { chosen.doClick(); return null; });
            assertEquals(chosen.getName(), UIManager.getLookAndFeel().getClass().getName());
            // The Tools menu's UI delegate must match the new look's, so already-built components
            // were restyled as well.
            assertEquals(UIManager.getUI(tools).getClass(), tools.getUI().getClass());
        } finally {
            // Metal is restored even when an assertion fails, so later tests in the same JVM start
            // from one look.
            onEdt(() -> { UIManager.setLookAndFeel(new MetalLookAndFeel()); return null; });
        }
    }
}
