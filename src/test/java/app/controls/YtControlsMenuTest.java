/*
 * Exercises the YT / FFT controls panel on the Demo screen. Each test starts fresh, expands the
 * panel from the main menu and keeps the input's current channel. The − / + buttons are driven by
 * raw touch events through touch and tap. Detail buttons are driven through enter, which types
 * into the value dialog and presses OK, and long presses trigger resets. Settings change off the
 * main thread, so results are awaited with DemoScreen.waitFor rather than asserted at once.
 */
package app.controls;

import static app.controls.DemoScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.DialogFragment;

import app.channel.Channel;
import app.channel.InputController;
import app.channel.TriggerEdge;
import app.scope.AcquisitionMode;
import app.scope.ScopeController;
import app.session.DelayedTapHandler;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The YT / FFT controls panel, opened with the main menu's expand button, Demo input. */
@RunWith(RobolectricTestRunner.class)
public class YtControlsMenuTest {
    private ScopeActivity activity;
    private ScopeController scope;
    private Channel ch1;

    @Before
    public void start() {
        // a new process: the app's controllers are statics that outlive a test
        activity = DemoScreen.start();
        scope = activity.scoppy;
        activity.findViewById(R.id.rhs_expand_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // ch1 is whichever range is current right after expanding. Later checks assume it is the
        // channel the vertical controls act on.
        ch1 = InputController.uiPoster.getCalibration(scope.host).getCurrentRange();
    }

    private void touch(int id, int action) {
        View view = activity.findViewById(id);
        long now = SystemClock.uptimeMillis();
        // Sends a single event at (5,5) whose down time and event time are the same instant,
        // straight into dispatchTouchEvent, so the button's own touch handler sees it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    /** A quick tap on a − / + button: one step. */
    private void tap(int id) {
        // DOWN then UP with no time between them is a quick tap. Idling afterwards runs any step
        // the handler posted.
        touch(id, MotionEvent.ACTION_DOWN);
        touch(id, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the value dialog of a detail button, types text and presses OK. */
    private void enter(int detailId, String text) {
        activity.findViewById(detailId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found as the latest one shown. It must be an AlertDialog with the
        // choose-value edit text, or the casts below fail.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.choose_value_edittext)).setText(text);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void collapseGoesBackAndTriggerModes() {
        activity.findViewById(R.id.trig_mode_none).performClick();
        waitFor(() -> scope.sampleMode == AcquisitionMode.NONE);
        activity.findViewById(R.id.trig_mode_auto).performClick();
        // The NONE and AUTO modes switch asynchronously. AUTO also waits for its toggle to show as
        // checked.
        waitFor(() -> scope.sampleMode == AcquisitionMode.AUTO
                && ((ToggleButton) activity.findViewById(R.id.trig_mode_auto)).isChecked());
        // NORMAL is refused for the Demo input
        activity.findViewById(R.id.trig_mode_normal).performClick();
        // The refusal appears as a dialog. The NORMAL toggle must stay unchecked, and the mode
        // must still be AUTO from the previous step.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("NORMAL trigger is not available"));
        assertFalse(((ToggleButton) activity.findViewById(R.id.trig_mode_normal)).isChecked());
        assertEquals(AcquisitionMode.AUTO, scope.sampleMode);
        // edge
        activity.findViewById(R.id.trig_type_falling).performClick();
        waitFor(() -> scope.channelConfig.getEdge() == TriggerEdge.FALLING_EDGE);
        activity.findViewById(R.id.trig_type_rising).performClick();
        waitFor(() -> scope.channelConfig.getEdge() == TriggerEdge.RISING_EDGE);

        activity.findViewById(R.id.rhs_collapse_btn).performClick();
        assertTrue(activity.overlayController.holder instanceof MainMenu);
    }

    @Test
    public void stepButtonsDialogsAndResets() {
        // volts/div: + steps, dialog sets, empty entry refused, long press = auto
        int scale = ch1.rawValue;
        // A tap on + must change the raw scale; the exact new value is not checked here.
        tap(R.id.vert_scale_more_btn);
        waitFor(() -> ch1.rawValue != scale);
        enter(R.id.vert_scale_detail_btn, "0.2");
        // Entering 0.2 in the dialog gives a raw value of 200000, a factor of one million between
        // entry and raw value.
        waitFor(() -> ch1.rawValue == 200000);
        // An empty entry must leave the value at 200000. Since nothing should change, this is
        // asserted at once rather than awaited.
        enter(R.id.vert_scale_detail_btn, "");
        assertEquals(200000, ch1.rawValue);
        // The long press sets an automatic scale, which is checked only as a move away from
        // 200000.
        activity.findViewById(R.id.vert_scale_detail_btn).performLongClick();
        waitFor(() -> ch1.rawValue != 200000);

        // vertical position
        tap(R.id.vert_pos_more_btn);
        // One + tap must take the offset to 20 and one − tap back to 0, so the test relies on a
        // fresh start at offset 0.
        waitFor(() -> ch1.offset == 20);
        tap(R.id.vert_pos_less_btn);
        waitFor(() -> ch1.offset == 0);
        // Typing the channel's own scaled value back into the dialog must give offset 100.
        enter(R.id.vert_pos_detail_btn, String.valueOf(ch1.getScaledValue()));
        waitFor(() -> ch1.offset == 100);
        activity.findViewById(R.id.vert_pos_detail_btn).performLongClick();
        waitFor(() -> ch1.offset == 0);

        // time/div
        long timebase = scope.getTimebase();
        tap(R.id.horz_scale_more_btn);
        waitFor(() -> scope.getTimebase() != timebase);
        activity.findViewById(R.id.horz_scale_detail_btn).performLongClick();
        // A long press on time/div resets the timebase to SettingsStore.oneSecondNs.
        waitFor(() -> scope.getTimebase() == app.scope.SettingsStore.oneSecondNs);

        // horizontal position
        int offset = scope.getOffset();
        tap(R.id.horz_pos_more_btn);
        // + moves the horizontal offset by exactly 10 from its starting value, and a long press
        // resets it to 0.
        waitFor(() -> scope.getOffset() == offset + 10);
        activity.findViewById(R.id.horz_pos_detail_btn).performLongClick();
        waitFor(() -> scope.getOffset() == 0);

        // trigger level
        float level = scope.channelConfig.getLevel();
        tap(R.id.trigger_level_more_btn);
        waitFor(() -> scope.channelConfig.getLevel() > level);
        enter(R.id.trigger_level_detail_btn, "0.5");
        // Exact float equality is safe to test here because 0.5 is exactly representable as a
        // float.
        waitFor(() -> scope.channelConfig.getLevel() == 0.5f);
    }

    @Test
    public void holdingAButtonRepeats() {
        int offset = ch1.offset;
        touch(R.id.vert_pos_more_btn, MotionEvent.ACTION_DOWN);
        // The button is held down while the looper advances 200 ms of virtual time. waitFor then
        // keeps idling, still held, until the offset has risen by at least 15.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> ch1.offset >= offset + 15);
        touch(R.id.vert_pos_more_btn, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();

        // held at its limit (10 µV/div) the repeat stops by itself
        ch1.setScale(50);
        YtControlsMenu menu = (YtControlsMenu) activity.overlayController.holder;
        touch(R.id.vert_scale_more_btn, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor(() -> ch1.rawValue == 10 && menu.vertScaleMoreRepeater.pendingTap == null);
        touch(R.id.vert_scale_more_btn, MotionEvent.ACTION_UP);
    }

    @Test
    public void aDoubleTapStepsOncePerTap() {
        // the − / + buttons' tap handler on a button of its own, counting its steps
        int[] steps = {0};
        AppCompatButton button = new AppCompatButton(activity);
        // The handler is attached to a standalone button with a delay of 0 and the counter as its
        // step action, so no panel state is involved.
        new DelayedTapHandler(button, 0L, () -> ++steps[0], 6);
        long t = SystemClock.uptimeMillis();
        // Two DOWN/UP pairs, each 50 ms long and starting 150 ms apart, form a double tap. Each
        // tap must count as exactly one step, giving 2.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(2, steps[0]);
    }

    @Test
    public void selectorsCursorsAndLaTriggerConfig() {
        InputController input = InputController.uiPoster.getCalibration(scope.host);
        // vertical controls act on the picked channel; CH1 and CH2 selectors are shown
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vert_channel_selector_2).getVisibility());
        activity.findViewById(R.id.vert_channel_selector_2).performClick();
        // The CH2 selector makes the current range's index 1, since indices count from zero. The
        // trigger selector likewise sets trigger position 1.
        waitFor(() -> input.getCurrentRange().channelIndex == 1);
        activity.findViewById(R.id.trigger_channel_selector_2).performClick();
        waitFor(() -> scope.channelConfig.getPosition() == 1);
        // cursors toggle
        boolean cursors = scope.timebaseControl.enabled;
        activity.findViewById(R.id.rhs_ctl_cursor_button).performClick();
        // The cursor button toggles timebaseControl.enabled, which is checked only as a change
        // from its starting value.
        waitFor(() -> scope.timebaseControl.enabled != cursors);
        // logic analyser: trigger config dialog instead of level / edge
        activity.findViewById(R.id.rhs_collapse_btn).performClick();
        // Logic analyser mode is forced by writing the device state's fields and posting it. The
        // panel is collapsed first so that expanding it again builds it for the new mode.
        scope.device.secondary = true;
        scope.device.mode = 3;
        scope.device.post(0, scope.device);
        activity.findViewById(R.id.rhs_expand_btn).performClick();
        // In that mode the trigger config row replaces level and edge, and its button opens the
        // trigger dialog fragment.
        waitFor(() -> activity.findViewById(R.id.rhs_ctl_trigger_config_row).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.rhs_ctl_trig_config_button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof app.dialog.TriggerDialogFragment));
    }

    @Test
    public void fftTabAndSettings() {
        TabLayout tabs = activity.findViewById(R.id.rhs_ctl_tablayout);
        // Selecting tab 1 switches to FFT: the device mode becomes 2 and the FFT settings table
        // shows.
        tabs.getTabAt(1).select();
        waitFor(() -> scope.device.getMode() == 2
                && activity.findViewById(R.id.rhs_ctl_fft_settings_table).getVisibility() == View.VISIBLE);
        Spinner window = activity.findViewById(R.id.rhs_ctl_fft_window_spinner);
        // The window spinner's position tracks the renderer's sample count, and the units
        // spinner's position tracks its scale type. Selecting 2 and 1 must therefore set those two
        // values.
        assertEquals(scope.renderer.getSampleCount(), window.getSelectedItemPosition());
        Spinner units = activity.findViewById(R.id.rhs_ctl_fft_vertical_units_spinner);
        assertEquals(scope.renderer.getScaleType(), units.getSelectedItemPosition());
        window.setSelection(2);
        units.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> scope.renderer.getSampleCount() == 2 && scope.renderer.getScaleType() == 1);
        // In FFT the horizontal detail button no longer reads TIME/DIV. Tab 0 then brings the mode
        // back to 0.
        assertNotEquals("TIME/DIV", ((TextView) activity.findViewById(R.id.horz_scale_detail_btn)).getText().toString());
        tabs.getTabAt(0).select();
        waitFor(() -> scope.device.getMode() == 0);
    }
}
