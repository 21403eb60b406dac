/*
 * Tests the front panel of UI type 2. Synthetic mouse and wheel events are dispatched to the
 * keyboard dialog's components, addressed by their index in mKeyboardComps, and the front panel
 * messages logged by the server are checked. They cover how the layout depends on the model and
 * its channel counts, tap and hold on keys, knob turns by wheel, drag and arrow buttons, LEDs that
 * light keys and change knob directions, and detaching the keyboard.
 */
package pelbemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class FrontPanelTest extends ViewerTestBase {

    /**
     * Read fresh on each call, because start and a rebuild replace the panel.
     */
    private KeyboardDlg keyboard() {
        return mConn.mViewport.mScopeFrontPanel.mKeyboardDlg;
    }

    private Component comp(int index) {
        return keyboard().mKeyboardComps[index];
    }

    /**
     * Returns the child placed exactly at (x, y), or null; used to check which label panels a
     * model gets.
     */
    private static Component at(JPanel panel, int x, int y) {
        for (Component c : panel.getComponents()) {
            if (c.getLocation().equals(new Point(x, y))) {
                return c;
            }
        }
        return null;
    }

    /** A left-button mouse event of that id at (x, y) of the component, as AWT delivers it. */
    private static void mouse(Component c, int id, int x, int y) throws Exception {
        onEdt(() -> {
            // Drag events carry NOBUTTON with the button-down mask still set, as AWT delivers
            // them.
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                    x, y, 1, false, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
            return null;
        });
    }

    private static void tap(Component c, int x, int y) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
    }

    /** One wheel notch on a knob, down (toward the user) when notch is 1. */
    private void wheel(int index, int notch, String expected) throws Exception {
        int from = mScope.getLines().size();
        Component knob = comp(index);
        onEdt(() -> {
            knob.dispatchEvent(new MouseWheelEvent(knob, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0,
                    39, 39, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, notch));
            return null;
        });
        waitForLines(from, expected);
        // Keeps consecutive notches apart in time.
        Thread.sleep(60);
    }

    @Test
    void thePanelFollowsTheModel() throws Exception {
        start("MSO 3034A", 4, 16, 2);
        // Component 0 of the top panel holds the labels.
        JPanel labels = (JPanel) mConn.mViewport.mScopeFrontPanel.GetTopPanel().getComponent(0);
        assertNull(at(labels, 408, 30));
        assertNotNull(at(labels, 645, 30));
        assertEquals(6, ((JPanel) at(labels, 408, 13)).getComponentCount());
        assertEquals(4, ((JPanel) at(labels, 644, 13)).getComponentCount());
        assertTrue(comp(60).isVisible() && comp(75).isVisible());
        // Ends this connection so the next start can connect with another model.
        stop();

        // A model with 2 analog and no digital channels moves one label panel and hides the listed
        // components.
        start("DSO 2012A", 2, 0, 2);
        labels = (JPanel) mConn.mViewport.mScopeFrontPanel.GetTopPanel().getComponent(0);
        assertNotNull(at(labels, 408, 30));
        assertNull(at(labels, 645, 30));
        assertTrue(comp(58).isVisible());
        for (int hidden : new int[] {8, 11, 16, 19, 59, 60, 72, 75}) {
            assertFalse(comp(hidden).isVisible(), "component " + hidden);
        }
        stop();

        start("MSO 3104A", 4, 16, 2);
        labels = (JPanel) mConn.mViewport.mScopeFrontPanel.GetTopPanel().getComponent(0);
        assertNotNull(at(labels, 645, 30));
        // Same channel counts as the first model, yet a different child count here, so the layout
        // depends on the model string and not only on the counts.
        assertEquals(2, ((JPanel) at(labels, 644, 13)).getComponentCount());
    }

    @Test
    void keysSendDownUpOrHeldDownReleased() throws Exception {
        start("MSO 3034A", 4, 16, 2);
        int from = mScope.getLines().size();
        // A tap gives 6 and then 7. A press held for 1.3 s gives 6 and then 8 while held, and the
        // release sends 9.
        tap(comp(36), 47, 25);
        mouse(comp(36), MouseEvent.MOUSE_PRESSED, 47, 25);
        Thread.sleep(1300);
        mouse(comp(36), MouseEvent.MOUSE_RELEASED, 47, 25);
        waitForLines(from, "front panel event=6 id=1 key=3 x=0 y=0", "front panel event=7 id=1 key=3 x=0 y=0",
                "front panel event=6 id=1 key=3 x=0 y=0", "front panel event=8 id=1 key=3 x=0 y=0",
                "front panel event=9 id=1 key=3 x=0 y=0");

        // Component 1 of the softkey panel holds the softkeys.
        JPanel softkeys = (JPanel) mConn.mViewport.mScopeFrontPanel.GetSoftkeyPanel().getComponent(1);
        from = mScope.getLines().size();
        tap(softkeys.getComponent(1), 30, 20);
        tap(softkeys.getComponent(0), 24, 24);
        tap(comp(61), 39, 39);
        // Softkey component 1 sends key 1 and component 0 sends key 0, both with id 7; the tap on
        // knob 61 sends id 5.
        waitForLines(from, "front panel event=6 id=7 key=1 x=0 y=0", "front panel event=7 id=7 key=1 x=0 y=0",
                "front panel event=6 id=7 key=0 x=0 y=0", "front panel event=7 id=7 key=0 x=0 y=0",
                "front panel event=6 id=5 key=0 x=0 y=0", "front panel event=7 id=5 key=0 x=0 y=0");
    }

    @Test
    void knobsTurnByWheelDragAndArrows() throws Exception {
        start("MSO 3034A", 4, 16, 2);
        // On knob 61, down gives id 64 and up gives 128; knob 63 gives 129 for down.
        wheel(61, 1, "front panel event=10 id=64 key=0 x=0 y=0");
        wheel(61, -1, "front panel event=10 id=128 key=0 x=0 y=0");
        // the vertical knob is inverted
        wheel(63, 1, "front panel event=10 id=129 key=0 x=0 y=0");

        int from = mScope.getLines().size();
        // A drag from the top of the knob round to its lower right gives a single turn, the same
        // message as one wheel notch down.
        mouse(comp(61), MouseEvent.MOUSE_PRESSED, 39, 3);
        for (int[] xy : new int[][] {{62, 10}, {74, 30}, {76, 52}, {66, 70}}) {
            mouse(comp(61), MouseEvent.MOUSE_DRAGGED, xy[0], xy[1]);
        }
        mouse(comp(61), MouseEvent.MOUSE_RELEASED, 66, 70);
        waitForLines(from, "front panel event=10 id=64 key=0 x=0 y=0");

        from = mScope.getLines().size();
        // Components 0 and 1 turn the knob one step each way, giving 64 and then 128.
        tap(comp(0), 5, 5);
        tap(comp(1), 5, 5);
        waitForLines(from, "front panel event=10 id=64 key=0 x=0 y=0", "front panel event=10 id=128 key=0 x=0 y=0");
    }

    @Test
    void ledsFromTheScopeLightKeysAndSetKnobDirections() throws Exception {
        start("MSO 3034A", 4, 16, 2);
        // setLed(byte index, value) sends a LED message; the LEDs are applied on the event thread,
        // hence the waitFor.
        mScope.setLed(1, 16);
        waitFor(() -> ((KeyComponent) comp(57)).mLedOn);
        mScope.setLed(0, 8);
        waitFor(() -> ((Scope2LedButton) comp(36)).mLed2On);
        // intensity off: the menu knob turns inverted; lit: the normal way
        wheel(64, 1, "front panel event=10 id=133 key=0 x=0 y=0");
        mScope.setLed(0, 32);
        waitFor(() -> ((KeyComponent) comp(41)).mLedOn);
        wheel(64, 1, "front panel event=10 id=69 key=0 x=0 y=0");

        // Which of the two LEDs is lit changes what knob 66 sends, 131 or 67, while knob 67 sends
        // 135 both times.
        mScope.setLed(1, 2);
        waitFor(() -> ((KeyComponent) comp(78)).mLedOn);
        wheel(66, 1, "front panel event=10 id=131 key=0 x=0 y=0");
        wheel(67, 1, "front panel event=10 id=135 key=0 x=0 y=0");
        mScope.setLed(1, 4);
        waitFor(() -> ((KeyComponent) comp(79)).mLedOn);
        wheel(66, 1, "front panel event=10 id=67 key=0 x=0 y=0");
        wheel(67, 1, "front panel event=10 id=135 key=0 x=0 y=0");
    }

    @Test
    void theKeyboardDetachesAndComesBack() throws Exception {
        start("MSO 3034A", 4, 16, 2);
        ViewportFrame frame = mConn.mViewport;
        int attached = frame.getWidth();
        // Detaching shrinks the frame by more than 500 pixels; reattaching restores its exact
        // width.
        onEdt(() -> { keyboard().mBtnDetach.doClick(); return null; });
        assertTrue(keyboard().isVisible());
        assertTrue(frame.getWidth() < attached - 500);
        onEdt(() -> { keyboard().mBtnDetach.doClick(); return null; });
        assertFalse(keyboard().isVisible());
        assertEquals(attached, frame.getWidth());

        onEdt(() -> { keyboard().mBtnDetach.doClick(); return null; });
        // Closing the detached dialog reattaches it, just like the button.
        onEdt(() -> { keyboard().dispatchEvent(new WindowEvent(keyboard(), WindowEvent.WINDOW_CLOSING)); return null; });
        assertFalse(keyboard().isVisible());
        assertEquals(attached, frame.getWidth());
        assertTrue(frame.IsKeyboardDetached() == false);
    }
}
