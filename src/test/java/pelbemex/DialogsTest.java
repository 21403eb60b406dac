/*
 * Opens the Tools menu dialogs of UI type 1 by clicking menu items and then inspects or answers
 * the modal dialogs. It checks that Options changes the UI type and rebuilds the window, and what
 * Connection Info and About say.
 */
package pelbemex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DialogsTest extends ViewerTestBase {

    private JDialog open(String item, String title) throws Exception {
        JMenuItem menuItem = find(mConn.mViewport.mMenubar.mToolsMenu.getPopupMenu(), JMenuItem.class, item);
        // The click is posted with invokeLater because the modal dialog blocks the call until it
        // closes; waitForDialog finds the dialog by its title.
        SwingUtilities.invokeLater(menuItem::doClick);
        return waitForDialog(title);
    }

    private static String message(JDialog dialog) {
        // The JOptionPane's message is the string passed to showMessageDialog.
        return (String) find(dialog.getContentPane(), JOptionPane.class, null).getMessage();
    }

    private static void choose(JDialog dialog, String radio, String button) throws Exception {
        // Runs on the event thread, where Swing components must be used.
        onEdt(() -> {
            if (radio != null) {
                find(dialog.getContentPane(), JRadioButton.class, radio).doClick();
            }
            find(dialog.getContentPane(), JButton.class, button).doClick();
            return null;
        });
    }

    @Test
    void optionsChangesTheUiTypeAndRebuildsTheWindow() throws Exception {
        start("MSO 3034A", 4, 16, 1);
        ViewportFrame first = mConn.mViewport;
        JDialog options = open("Options...", "Options");
        // The preselected button follows the current type, 1.
        assertTrue(find(options.getContentPane(), JRadioButton.class, "Menus and toolbars").isSelected());
        // Cancel keeps the type; OK with no change keeps the same window, as the assertSame
        // checks.
        choose(options, "Front panel", "Cancel");
        options = open("Options...", "Options");
        choose(options, null, "OK");
        assertSame(first, onEdt(() -> mConn.mViewport));

        options = open("Options...", "Options");
        choose(options, "Front panel", "OK");
        // The rebuild replaces the frame and disposes the old one.
        waitFor(() -> mConn.mViewport != first && mConn.mViewport.isShowing());
        assertFalse(first.isDisplayable());
        ScopeFrontPanel panel = mConn.mViewport.mScopeFrontPanel;
        assertNotNull(panel);
        // The same desktop component now sits in the new window's viewport panel.
        assertSame(mConn.mViewport.mViewportPanel,
                desktop().getParent());

        ViewportFrame second = mConn.mViewport;
        // The front panel opens the same Options dialog through FrontPanelUtils.
        SwingUtilities.invokeLater(() -> FrontPanelUtils.Instance().ShowOptions());
        choose(waitForDialog("Options"), "Screen only", "OK");
        waitFor(() -> mConn.mViewport != second && mConn.mViewport.isShowing());
        assertNull(mConn.mViewport.mScopeFrontPanel);
        // Leaving the front panel closes the old panel's keyboard dialog as well.
        assertFalse(panel.mKeyboardDlg.isDisplayable());
        assertFalse(second.isDisplayable());
    }

    @Test
    void connectionInfoShowsTheConnectionAndTheScope() throws Exception {
        start("MSO 3034A", 4, 16, 1);
        String info = message(open("Connection Info...", "Connection Info"));
        assertTrue(info.contains("MSO 3034A"), info);
        assertTrue(info.contains("localhost:" + mScope.getPort()), info);
        assertTrue(info.contains("800x480"), info);
        assertTrue(info.contains("Analog channels: 4"), info);
        assertTrue(info.contains("Digital channels: 16"), info);
    }

    @Test
    void aboutNamesTheProgram() throws Exception {
        start("MSO 3034A", 4, 16, 1);
        String about = message(open("About PelbeMex...", "About PelbeMex"));
        assertTrue(about.contains("PelbeMex") && about.contains("oscilloscope"), about);
    }
}
