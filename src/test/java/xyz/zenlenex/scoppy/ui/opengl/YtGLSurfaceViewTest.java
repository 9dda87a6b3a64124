/*
 * Robolectric tests that feed synthetic touch events to the main Y-T GL view and check how they
 * change the scope's trigger, pan offset, channel selection, scales and cursors. Each test builds
 * a ScopeScreen, finds the GL view in its activity and gets the ScopeController through
 * ScopeScreen.attach. Gesture effects are applied asynchronously, so every check polls with
 * waitFor or steps the main looper instead of asserting at once. Hit boxes only exist once the
 * renderer has drawn them, so touches on markers wait for a drawn frame with drawUntil first. The
 * @After step drains the main looper so a fling started by one test cannot reach the next.
 */
package xyz.zenlenex.scoppy.ui.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.channel.Channel;
import app.channel.InputController;
import app.channel.TriggerState;
import app.device.SharedHelper;
import app.render.ScopeScreen;
import app.render.TraceRenderer;
import app.scope.ScopeController;
import app.scope.TimeUtils;
import app.sheet.SelectSheet;
import app.sheet.Slot;
import xyz.zenlenex.scoppy.R;

/** Touch gestures on the Y-T view change the scope's state. */
@RunWith(RobolectricTestRunner.class)
public class YtGLSurfaceViewTest {

    /** A fling runs on the main looper's animation frames, which outlive the test: let it run out. */
    @After
    public void endFlings() {
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    @Test
    public void dragsAndTapsChangeTriggerLevelOffsetsAndSelection() {
        ScopeScreen screen = new ScopeScreen();
        YtGLSurfaceView view = screen.activity.findViewById(R.id.scope_gl_surface_view_main);
        ScopeController scope = ScopeScreen.attach(view);
        TraceRenderer renderer = (TraceRenderer) view.getScopeRenderer();
        InputController inputs = InputController.uiPoster.getCalibration(scope.host);
        // Marker bounds are filled in by drawing, so pressing before the renderer reports gestures
        // enabled could miss the trigger marker.
        ScopeScreen.drawUntil("trigger marker", renderer, () -> renderer.frameResult.gestures.enabled);

        // Press on the trigger marker and drag up: the level follows; lifting deselects it.
        TriggerState trigger = scope.channelConfig;
        // The bounds are copied because later frames may move them during the drag, and every step
        // here must be measured from the starting box.
        RectF box = new RectF(trigger.bounds);
        float level = trigger.getLevel();
        screen.down(view, box.centerX(), box.centerY());
        // Pressing inside the marker selects the trigger before any move, and the lift below must
        // clear that selection again.
        assertTrue(trigger.enabled);
        for (int i = 1; i <= 4; i++) {
            // Four 15 px steps move the finger 60 px up, where it is lifted below; screen y grows
            // downward, so this raises the level.
            screen.move(view, box.centerX(), box.centerY() - 15 * i);
        }
        ScopeScreen.waitFor("trigger level moved", () -> trigger.getLevel() > level);
        screen.up(view, box.centerX(), box.centerY() - 60);
        assertFalse(trigger.enabled);

        // A horizontal drag pans: moving the finger left shows later samples.
        int offset = scope.getOffset();
        // The finger moves left in four 20 px steps, from x 150 to 70, an 80 px pan near the top
        // of the view.
        screen.down(view, 150, 60);
        for (int i = 1; i <= 4; i++) {
            screen.move(view, 150 - 20 * i, 60);
        }
        ScopeScreen.waitFor("pan", () -> scope.getOffset() > offset);
        screen.up(view, 70, 60);

        // A vertical drag away from the markers moves the selected channel.
        Channel selected = inputs.getCurrentRange();
        int channelOffset = selected.getOffset();
        // The press starts at (60, 300) and moves 80 px up to y 220, far from the trigger marker,
        // so it reaches the selected channel.
        screen.down(view, 60, 300);
        for (int i = 1; i <= 4; i++) {
            screen.move(view, 60, 300 - 20 * i);
        }
        // Only a change is checked, not which way the offset moved.
        ScopeScreen.waitFor("channel offset", () -> selected.getOffset() != channelOffset);
        screen.up(view, 60, 220);

        // Tapping another shown channel's ground marker selects that channel. The Demo input shows
        // only CH1 at first: CH2 is shown as the channel menu leaves it (enabled and visible).
        Channel target = inputs.getRange(1);
        target.setVisible(true);
        // The tap must hit only CH2, so it waits until CH2's ground marker is drawn with non-empty
        // bounds that do not overlap CH1's.
        ScopeScreen.drawUntil("ground markers apart", renderer,
                () -> !RectF.intersects(target.bounds, selected.bounds) && !target.bounds.isEmpty());
        screen.down(view, target.bounds.centerX(), target.bounds.centerY());
        screen.up(view, target.bounds.centerX(), target.bounds.centerY());
        // A down and up at one point with no move counts as a tap, which makes CH2 the current
        // channel.
        assertEquals(target.channelIndex, inputs.getCurrentRangeId().value);
    }

    @Test
    public void pinchStepsTimebaseAndVoltsPerDivision() {
        ScopeScreen screen = new ScopeScreen();
        YtGLSurfaceView view = screen.activity.findViewById(R.id.scope_gl_surface_view_main);
        ScopeController scope = ScopeScreen.attach(view);
        long timebase = scope.getTimebase();
        // Spreading two fingers horizontally gives a shorter time/div.
        pinch(view, true);
        ScopeScreen.waitFor("time/div step", () -> scope.getTimebase() != timebase);
        // The fingers spread apart, so the time/div must step down, not only change.
        assertTrue(scope.getTimebase() < timebase);

        // Spreading vertically gives the selected channel a smaller V/div.
        Channel channel = InputController.uiPoster.getCalibration(scope.host).getCurrentRange();
        int scale = channel.getScale();
        pinch(view, false);
        ScopeScreen.waitFor("V/div step", () -> channel.getScale() != scale);
        assertTrue(channel.getScale() < scale);
    }

    @Test
    public void flingKeepsPanningAfterTheFingerLifts() {
        ScopeScreen screen = new ScopeScreen();
        YtGLSurfaceView view = screen.activity.findViewById(R.id.scope_gl_surface_view_main);
        ScopeController scope = ScopeScreen.attach(view);
        // Three 40 px steps move the finger from x 190 to 70, 120 px in all, before it lifts.
        screen.down(view, 190, 60);
        for (int i = 1; i <= 3; i++) {
            screen.move(view, 190 - 40 * i, 60);
        }
        screen.up(view, 70, 60);
        // The drag alone moves at most 120 px, i.e. 120 * displayWidth / width offset units.
        int dragged = 120 * scope.displayWidth / view.getWidth();
        long end = System.currentTimeMillis() + 10000;
        // Each step advances the looper by about one 16 ms animation frame, for up to 10 s of real
        // time, until the fling carries the offset beyond what the drag alone reaches.
        while (scope.getOffset() <= dragged && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertTrue("offset " + scope.getOffset(), scope.getOffset() > dragged);
    }

    @Test
    public void draggingTheTimeAndLevelCursorsMovesThemAndTheirReadout() {
        ScopeScreen screen = new ScopeScreen();
        YtGLSurfaceView view = screen.activity.findViewById(R.id.scope_gl_surface_view_main);
        ScopeController scope = ScopeScreen.attach(view);
        TraceRenderer renderer = (TraceRenderer) view.getScopeRenderer();
        SelectSheet cursors = scope.timebaseControl;
        TextView readout = screen.activity.findViewById(R.id.cursor_overlay);
        // The right-hand panel is expanded and the looper idled first, so the cursor button can be
        // clicked.
        screen.activity.findViewById(R.id.rhs_expand_btn).performClick();
        ScopeScreen.idle();
        screen.activity.findViewById(R.id.rhs_ctl_cursor_button).performClick();
        ScopeScreen.waitFor("cursors on", () -> cursors.enabled && readout.getVisibility() == View.VISIBLE);
        // The first start slot serves as the time cursor and the first end slot as the level
        // cursor.
        Slot time = cursors.getStartSlots()[0];
        Slot level = cursors.getEndSlots()[0];
        ScopeScreen.drawUntil("cursor hit boxes", renderer, () -> !time.bounds.isEmpty() && !level.bounds.isEmpty());

        // The time cursor follows the finger sideways, in points from the scope's offset.
        float x = time.bounds.centerX();
        // The press is at y 20 on the time cursor's x, and the finger moves 40 px right in 10 px
        // steps.
        screen.down(view, x, 20);
        for (int i = 1; i <= 4; i++) {
            screen.move(view, x + 10 * i, 20);
        }
        screen.up(view, x + 40, 20);
        // The expected position converts the lift x to offset units and adds the scope offset. For
        // example, with offset 0, x 100, displayWidth 1000 and width 500 it is (int) (140 * 2) =
        // 280.
        assertEquals(scope.getOffset() + (int) ((x + 40) * scope.displayWidth / view.getWidth()), time.offset, 0);
        ScopeScreen.waitFor("X1 readout", () -> readout.getText().toString().startsWith(
                "X1: " + TimeUtils.formatTime((long) ((time.offset - scope.getOffset()) * scope.getSnapshot().pointSpan))));

        // The level cursor follows the finger up and down, in volts of the channel the cursors measure.
        float y = level.bounds.centerY();
        // The press stays at the horizontal middle, so only the vertical motion moves the level
        // cursor.
        float middle = view.getWidth() / 2f;
        screen.down(view, middle, y);
        for (int i = 1; i <= 4; i++) {
            screen.move(view, middle, y - 15 * i);
        }
        screen.up(view, middle, y - 60);
        Channel channel = InputController.uiPoster.getCalibration(scope.host).getRange(cursors.getSelectedIndex());
        // Eight divisions span the height with zero volts in the middle, and the channel offset
        // counts hundredths of the scaled value. For example, with height 400, lift y 100, a
        // scaled value of 1 and offset 0 this gives 8 * 300 / 400 - 4 = 2 V.
        float volts = channel.getScaledValue() * 8 * (view.getHeight() - (y - 60)) / view.getHeight()
                - channel.getScaledValue() * 4 - channel.getScaledValue() / 100 * channel.getOffset();
        assertEquals(volts, level.offset, 1e-4f);
        ScopeScreen.waitFor("Y1 readout", () -> readout.getText().toString().contains(
                "Y1: " + SharedHelper.formatWithUnit(level.offset, 3, "V", true)));
    }

    /** Two fingers moving apart along x (horizontal) or y. */
    private static void pinch(YtGLSurfaceView view, boolean horizontal) {
        // Every event shares this down time; event times are counted from it.
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        for (int step = 0; step <= 12; step++) {
            // Half the gap grows from 150 to 510 px around coordinate 500. Step 0 puts the fingers
            // at 350 and 650, and step 12 puts them at -10 and 1010.
            float half = 150 + 30 * step;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                float along = i == 0 ? 500 - half : 500 + half;
                coords[i].x = horizontal ? along : 100;
                coords[i].y = horizontal ? 150 : along;
                coords[i].pressure = 1;
                coords[i].size = 1;
            }
            // The second finger goes down as pointer index 1, encoded into the action bits with
            // ACTION_POINTER_INDEX_SHIFT.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                // A touch stream opens with a single-pointer ACTION_DOWN, so the first finger is
                // sent alone before the two-pointer event.
                view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1,
                        new MotionEvent.PointerProperties[]{props[0]}, new MotionEvent.PointerCoords[]{coords[0]}, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            // Each step comes 16 ms after the previous one.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * step, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The gesture ends with a cancel at 300 ms, with blank coordinates, instead of pointer
        // ups.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 300, MotionEvent.ACTION_CANCEL, 2, props,
                new MotionEvent.PointerCoords[]{new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()}, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
