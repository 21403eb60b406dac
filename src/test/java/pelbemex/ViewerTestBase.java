/*
 * Base for viewer tests. start runs a ScopeStandIn on a free port, connects a CConn to it and runs
 * the connection on its own thread. It then waits for the window and an incremental update
 * request, and creates a Robot. The helpers poll the server's logged lines, run code on the event
 * dispatch thread, send real mouse and key input and search component trees. The fields hold the
 * current run, so a test that starts twice must call stop in between; @AfterEach calls it once
 * more.
 */
package pelbemex;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;

import stubs.ScopeStandIn;

/** Starts the stand-in and the viewer as VncViewer.main joins them, and drives the window. */
abstract class ViewerTestBase {
    ScopeStandIn mScope;
    CConn mConn;
    Thread mReader;
    /**
     * Volatile because the reader thread writes it and the test thread may read it.
     */
    volatile IOException mRunError;
    Robot mRobot;

    CConn start(String model, int analog, int digital, int uiType) throws Exception {
        // Port 0 lets the system choose a free port; getPort reports the real one to CConn.
        mScope = new ScopeStandIn(0, model, analog, digital);
        mConn = new CConn("localhost", mScope.getPort(), uiType);
        FrontPanelUtils.Instance().Init(mConn);
        // mConn.run blocks while the connection lasts, so it runs here; an IOException is kept in
        // mRunError instead of being lost with the thread.
        mReader = new Thread(() -> {
            try {
                mConn.run();
            } catch (IOException e) {
                mRunError = e;
            }
        });
        mReader.start();
        waitFor(() -> mConn.mViewport != null && mConn.mViewport.isShowing());
        // The server logs this line for each incremental request, so input is sent only once the
        // handshake is done.
        waitForLine("update request incremental=1");
        mRobot = new Robot();
        mRobot.setAutoDelay(20);
        // without a window manager the frame may still move once after it is shown
        Point shown;
        // Robot uses screen coordinates, so this samples the frame's position 200 ms apart until
        // two readings agree.
        do {
            shown = onEdt(() -> mConn.mViewport.getLocationOnScreen());
            Thread.sleep(200);
            mRobot.waitForIdle();
        } while (!shown.equals(onEdt(() -> mConn.mViewport.getLocationOnScreen())));
        return mConn;
    }

    @AfterEach
    void stop() throws Exception {
        // Null when start never ran, so there is nothing to close.
        if (mConn != null) {
            onEdt(() -> {
                // Disposes every window, dialogs included, on the event dispatch thread, before
                // closing the connection and then the server socket.
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
                return null;
            });
            mConn.close();
            mScope.close();
        }
    }

    DesktopWindow desktop() {
        // Depth-first search; gives null if no DesktopWindow exists yet.
        return find(mConn.mViewport.mViewportPanel, DesktopWindow.class, null);
    }

    /**
     * Polls every 20 ms on the calling thread and fails after 10 s; the condition is not run on
     * the event dispatch thread.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    void waitForLine(String line) throws InterruptedException {
        // Matches anywhere in the log, including lines from before the current action.
        waitFor(() -> mScope.getLines().contains(line));
    }

    /** Waits for these lines to arrive, in this order, among those after the first 'from'. */
    void waitForLines(int from, String... lines) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Polls instead of failing early, then asserts once, with every expected line and the full
        // log in the message.
        while (!received(from, lines) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(received(from, lines), String.join(", ", lines) + " in " + mScope.getLines());
    }

    /**
     * Greedy in-order match: for "a", "b" against "a", "x", "b", next goes 0, 1, 1, 2, which
     * equals the length, so it gives true. A repeated expected line needs a repeated log line, and
     * lines before 'from' are ignored.
     */
    private boolean received(int from, String... lines) {
        int next = 0;
        java.util.List<String> got = mScope.getLines();
        for (String line : got.subList(from, got.size())) {
            if (next < lines.length && line.equals(lines[next])) {
                next++;
            }
        }
        return next == lines.length;
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        // invokeAndWait blocks until the call ends; an Exception it throws is caught there and
        // rethrown on the caller's thread.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Presses and releases the left button at (x, y) of the component. */
    void click(Component c, int x, int y) throws Exception {
        press(c, x, y);
        mRobot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // waitForIdle lets the viewer handle the release before the next step.
        mRobot.waitForIdle();
    }

    void press(Component c, int x, int y) throws Exception {
        // (x, y) is an offset from the component's top-left corner on screen.
        Point p = onEdt(() -> c.getLocationOnScreen());
        mRobot.mouseMove(p.x + x, p.y + y);
        mRobot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        mRobot.waitForIdle();
    }

    void key(int... keyCodes) {
        for (int code : keyCodes) {
            mRobot.keyPress(code);
        }
        // Keys are released in reverse, so key(VK_CONTROL, VK_1) presses Ctrl, presses 1, releases
        // 1 and releases Ctrl, forming one chord.
        for (int i = keyCodes.length - 1; i >= 0; i--) {
            mRobot.keyRelease(keyCodes[i]);
        }
        mRobot.waitForIdle();
    }

    static JDialog waitForDialog(String title) throws InterruptedException {
        AtomicReference<JDialog> found = new AtomicReference<>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                // Only a showing JDialog with exactly this title counts; if several match, the
                // last in getWindows order is kept.
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
                    found.set((JDialog) w);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /** The first component of that type, and with that text for buttons, below c. */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // When text is not null the child is cast to AbstractButton, so type must be a button
            // class or this throws ClassCastException.
            if (type.isInstance(child)
                    && (text == null || ((AbstractButton) child).getText().equals(text))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type, text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
