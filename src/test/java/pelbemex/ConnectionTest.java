/*
 * Runs the viewer against a test server in mScope, which records each client message as a text
 * line. start(model, analog, digital, uiType), from ViewerTestBase, connects and builds the
 * window. The tests check the screen, the input sent, the update-request chain and how the program
 * ends.
 */
package pelbemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ConnectionTest extends ViewerTestBase {

    /**
     * Paints the desktop into an 800x480 image on the event thread, so screens can be compared
     * without depending on what is visible.
     */
    private int[] pixels() throws Exception {
        DesktopWindow desktop = desktop();
        return onEdt(() -> {
            BufferedImage image = new BufferedImage(800, 480, BufferedImage.TYPE_INT_RGB);
            desktop.paint(image.getGraphics());
            return image.getRGB(0, 0, 800, 480, null, 0, 800);
        });
    }

    private long requests() {
        // Counts only incremental requests; the first full request is not counted.
        return mScope.getLines().stream().filter(l -> l.equals("update request incremental=1")).count();
    }

    @Test
    void startShowsTheScopeScreenInATitledWindow() throws Exception {
        start("MSO 3034A", 4, 16, 0);
        assertEquals("VNC:MSO 3034A", mConn.mViewport.getTitle());
        assertEquals(800, desktop().getPreferredSize().width);
        assertEquals(480, desktop().getPreferredSize().height);
        // the stand-in's dark background, decoded from the Raw update
        assertEquals(0x101820, pixels()[400 * 800 + 700] & 0xffffff);
        // UI type 0 has neither a menu bar nor a front panel.
        assertNull(mConn.mViewport.mMenubar);
        assertNull(mConn.mViewport.mScopeFrontPanel);
    }

    @Test
    void clicksAndKeysOnTheScreenReachTheScope() throws Exception {
        start("MSO 3034A", 4, 16, 0);
        // Only lines logged after this index are checked.
        int from = mScope.getLines().size();
        click(desktop(), 123, 45);
        waitFor(() -> desktop().isFocusOwner());
        key(KeyEvent.VK_A);
        key(KeyEvent.VK_B);
        key(KeyEvent.VK_HOME);
        key(KeyEvent.VK_LEFT);
        // Press and release at the same point give button mask 1 and then 0; Home and Left arrive
        // as 0xff50 and 0xff51.
        waitForLines(from, "pointer x=123 y=45 buttons=1", "pointer x=123 y=45 buttons=0",
                "key 0x61 down", "key 0x61 up", "key 0x62 down", "key 0x62 up",
                "key 0xff50 down", "key 0xff50 up", "key 0xff51 down", "key 0xff51 up");
    }

    @Test
    void noUpdateIsRequestedWhileMinimised() throws Exception {
        start("MSO 3034A", 4, 16, 0);
        ViewportFrame frame = mConn.mViewport;
        // Dispatching the event runs the frame's listeners without a real minimise.
        onEdt(() -> { frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_ICONIFIED)); return null; });
        long before = requests();
        int[] screen = pixels();
        // a change on the scope answers the pending request while minimised
        mConn.writeKeyEvent('z', true);
        waitFor(() -> { try { return !java.util.Arrays.equals(screen, pixels()); } catch (Exception e) { return false; } });
        // Leaves time for any extra request to show up before asserting that none was sent.
        Thread.sleep(300);
        assertEquals(before, requests());

        onEdt(() -> { frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_DEICONIFIED)); return null; });
        // Restoring sends exactly one new request.
        waitFor(() -> requests() == before + 1);
        int[] restored = pixels();
        mConn.writeKeyEvent('z', false);
        waitFor(() -> { try { return !java.util.Arrays.equals(restored, pixels()); } catch (Exception e) { return false; } });
        // The chain continues: the next update is again followed by a request.
        waitFor(() -> requests() == before + 2);
    }

    @Test
    void closingTheWindowEndsTheConnection() throws Exception {
        start("MSO 3034A", 4, 16, 0);
        ViewportFrame frame = mConn.mViewport;
        onEdt(() -> { frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)); return null; });
        // Closing the window must make run() return without an error, after which the server logs
        // the disconnection.
        mReader.join(5000);
        assertFalse(mReader.isAlive());
        assertNull(mRunError);
        waitForLine("viewer disconnected");
    }

    @Test
    void aDroppedConnectionIsAnError() throws Exception {
        start("MSO 3034A", 4, 16, 0);
        // Closing from the server side gives an EOF, which run() reports with its fixed message.
        mScope.close();
        mReader.join(5000);
        assertNotNull(mRunError);
        assertEquals("the scope closed the connection", mRunError.getMessage());
    }

    @Test
    void setEventsCarryTheValueSplitInTwoWords() throws Exception {
        start("MSO 3034A", 4, 16, 0);
        int from = mScope.getLines().size();
        FrontPanelUtils utils = FrontPanelUtils.Instance();
        // 0.1 is 0x3FB999999999999A: low word in x, high word in y
        utils.SendSetEvent(21, 3, 0.1);
        utils.SendSetMaxEvent(23, 5);
        utils.SendSetDefEvent(24, 6);
        utils.SendSetMinEvent(25, 7);
        // Read as signed 32-bit ints, 0x9999999A is -1717986918 and 0x3FB99999 is 1069128089; the
        // max, default and min events carry zeros.
        waitForLines(from, "front panel event=2 id=21 key=3 x=-1717986918 y=1069128089",
                "front panel event=3 id=23 key=5 x=0 y=0", "front panel event=4 id=24 key=6 x=0 y=0",
                "front panel event=5 id=25 key=7 x=0 y=0");
    }

    private static Process viewer(String... args) throws Exception {
        // Uses the same JRE and class path: four fixed entries, then the arguments.
        String[] command = new String[args.length + 4];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        command[3] = "pelbemex.VncViewer";
        System.arraycopy(args, 0, command, 4, args.length);
        Process p = new ProcessBuilder(command).start();
        // Waits for the exit, so exitValue() is ready below.
        p.waitFor();
        return p;
    }

    @Test
    void startErrorsExitWithOneLine() throws Exception {
        int port;
        // The port is free once the socket is closed, so the connection will most likely be
        // refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process refused = viewer("localhost:" + port, "0");
        assertEquals(1, refused.exitValue());
        String error = new String(refused.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(error.contains("localhost:" + port), error);
        // The connection error is printed as a single line.
        assertEquals(1, error.strip().lines().count());

        // A non-numeric port and UI type 3 both exit with 2 and print the usage.
        for (String[] args : new String[][] {{"localhost:x"}, {"localhost", "3"}}) {
            Process usage = viewer(args);
            assertEquals(2, usage.exitValue());
            assertTrue(new String(usage.getErrorStream().readAllBytes()).startsWith("usage:"));
        }
    }
}
