/*
 * Exercises the top bar's sample-rate menu, record-length menu and time-per-division slider on a
 * screen started by DemoScreen.start. Each choice is checked through ScopeController getters and
 * through the bar's own label text. DemoScreen's open and choose drive the popups, and waitFor
 * polls because a choice reaches the controller only after posted work runs. The record-length
 * test shows that the menu is gated on the firmware version stored for the host: below 15 a dialog
 * appears instead of a popup.
 */
package app.diagnostics;

import static app.controls.DemoScreen.choose;
import static app.controls.DemoScreen.open;
import static app.controls.DemoScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import app.device.DeviceInfo;
import app.controls.DemoScreen;
import app.eventloop.ContextUtils;
import app.scope.ScopeController;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The top bar (sample rate, record length, time/div slider), Demo input. */
@RunWith(RobolectricTestRunner.class)
public class TopUiOverlayTest {
    private ScopeActivity activity;
    /**
     * Taken from activity.scoppy in start. The assertions read the settings back through it.
     */
    private ScopeController scope;

    @Before
    public void start() {
        // a new process: the app's controllers are statics that outlive a test
        activity = DemoScreen.start();
        scope = activity.scoppy;
    }

    @Test
    public void sampleRateMenusAndLongPressBackToAuto() {
        TextView rate = activity.findViewById(R.id.topui_sample_rate);
        // no capture is started, so the Demo sends no frame: the auto rate stays the one shown now
        String auto = rate.getText().toString();
        PopupMenu menu = open(activity, R.id.topui_sample_rate);
        choose(menu, menu.getMenu().findItem(R.id.sample_rate_scope_menu_8_192k));
        // The 8.192k item stores 8192000 in the controller, and the label shows it rounded to
        // 8.19kS/s.
        waitFor(() -> scope.getTimeOffset() == 8192000L && rate.getText().toString().equals("8.19kS/s"));
        // A long press returns to the automatic rate: the value drops to 0 and the label goes back
        // to the text saved in auto.
        rate.performLongClick();
        waitFor(() -> scope.getTimeOffset() == 0 && rate.getText().toString().equals(auto));
        // logic analyser mode offers the LA rates
        scope.device.secondary = true;
        menu = open(activity, R.id.topui_sample_rate);
        choose(menu, menu.getMenu().findItem(R.id.sample_rate_la_menu_25m));
        // The 25M LA item is stored as 25000000000, a thousand times its rate, just as 8.192k was
        // stored as 8192000.
        waitFor(() -> scope.getTimeOffset() == 25000000000L);
    }

    @Test
    public void recordLengthNeedsFirmware15() {
        // Remembered so the check below can prove that the click opened only the dialog and no new
        // popup menu.
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        activity.findViewById(R.id.topui_pts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("Firmware update required"));
        assertEquals(before, ShadowPopupMenu.getLatestPopupMenu());

        // Raising the host's firmware version to 15 unlocks the menu, so the same button now opens
        // a popup.
        DeviceInfo.lock.getFefConfig(scope.host).setFirmwareVersion(15);
        PopupMenu menu = open(activity, R.id.topui_pts);
        MenuItem run = menu.getMenu().findItem(R.id.record_length_menu_run_mode);
        choose(menu, run);
        choose(menu, run.getSubMenu().findItem(R.id.record_length_menu_run_4k));
        // Run-mode 4k gives a buffer count of 12, since 4096 is 2 to the 12th, and the label 4096
        // pts.
        waitFor(() -> scope.getBufferCount() == 12
                && ((TextView) activity.findViewById(R.id.topui_pts)).getText().toString().equals("4096 pts"));
        choose(menu, run);
        // Reopening the run submenu shows the chosen item checked.
        assertTrue(run.getSubMenu().findItem(R.id.record_length_menu_run_4k).isChecked());
        MenuItem single = menu.getMenu().findItem(R.id.record_length_menu_single);
        choose(menu, single.getSubMenu().findItem(R.id.record_length_menu_single_8k));
        // The single-shot 8k choice lands as 13, since 8192 is 2 to the 13th.
        waitFor(() -> scope.getTriggerPosition() == 13);
    }

    @Test
    public void timebaseSliderSetsTimePerDiv() {
        activity.findViewById(R.id.topui_timebase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar seekBar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.slider_popup_seekbar);
        // The slider index is the current sample window as an int plus the step one past the
        // middle. Each decade holds nine steps, so index 19 gives decade 100 and an expected value
        // of 100 + 1 * 100 = 200.
        int index = ContextUtils.toInt(scope.getSampleWindow()) + seekBar.getMax() / 2 + 1;
        long decade = (long) Math.pow(10, index / 9);
        long expected = decade + index % 9 * decade;
        // Ensures the move really changes the timebase, so the starting value cannot satisfy the
        // wait.
        assertTrue(expected != scope.getTimebase());
        // Moves the bar one step past its middle, matching the +1 used for index.
        seekBar.setProgress(seekBar.getMax() / 2 + 1);
        waitFor(() -> scope.getTimebase() == expected);
    }
}
