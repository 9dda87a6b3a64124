/*
 * Drives the Probe dialog opened from the first channel badge's menu on the Demo input. The first
 * test selects the X10 ratio and follows the help button. It then presses OK and polls until the
 * channel's unit, the badge suffix and the saved preference all show 10X. The second test picks
 * the custom ratio and tries an out-of-range value and then an empty one, and each is refused by
 * its own toast. It then cancels and checks that the probe and badge text are as before.
 */
package app.dialog;

import static app.diagnostics.BadgeTestSupport.badge;
import static app.diagnostics.BadgeTestSupport.idle;
import static app.diagnostics.BadgeTestSupport.pick;
import static app.diagnostics.BadgeTestSupport.startDemo;
import static app.diagnostics.BadgeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.channel.Channel;
import app.channel.InputController;
import app.channel.ProbeRatio;
import app.diagnostics.BadgeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The channel badge's Probe dialog applies, shows and saves the attenuation; a bad custom value is refused. */
@RunWith(RobolectricTestRunner.class)
public class ProbeSettingsActionTest {

    @After
    public void tearDown() {
        // @After runs whether the test passed or failed, so the next test's startDemo never meets
        // this test's leftover state.
        BadgeTestSupport.reset();
    }

    @Test
    public void probeChoiceIsAppliedShownAndSaved() throws Exception {
        ScopeActivity activity = startDemo();
        // Range 0 of the host's calibration is the channel behind badge 1; its owner's unit is
        // what the dialog is expected to change.
        Channel ch1 = InputController.uiPoster.getCalibration(activity.scoppy.host).getRange(0);
        // pick opens the badge's popup, chooses the Probe item and returns the dialog that item
        // shows.
        AlertDialog dialog = (AlertDialog) pick(activity, R.id.channel_badge_1, R.id.channel_badge_menu_probe);
        ((Spinner) dialog.findViewById(R.id.probe_settings_attenuation_spinner)).setSelection(ProbeRatio.X10.ordinal());
        // Lets the spinner's selection listener run before any button is pressed.
        idle();
        // The neutral button starts an activity for the help page; the page address is read back
        // from that intent's data.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("https://help.example/app-help/Probe",
                shadowOf(activity).getNextStartedActivity().getDataString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // waitFor polls, because the new unit is not checked to be in place at the moment the
        // click returns.
        assertTrue(waitFor(() -> ch1.owner.getUnit() == ProbeRatio.X10));
        assertTrue(waitFor(() -> badge(activity, R.id.channel_badge_1).endsWith(" 10X")));
        // The ratio is stored as a long under the channel's key; the -1 default makes a missing
        // entry fail the check.
        assertEquals(10L, PreferenceManager.getDefaultSharedPreferences(activity).getLong("ch-0-0-prbatid", -1));
    }

    @Test
    public void customAttenuationOutsideRangeIsRefusedAndCancelKeepsTheProbe() throws Exception {
        ScopeActivity activity = startDemo();
        Channel ch1 = InputController.uiPoster.getCalibration(activity.scoppy.host).getRange(0);
        ProbeRatio before = ch1.owner.getUnit();
        String badgeBefore = badge(activity, R.id.channel_badge_1);
        AlertDialog dialog = (AlertDialog) pick(activity, R.id.channel_badge_1, R.id.channel_badge_menu_probe);
        ((Spinner) dialog.findViewById(R.id.probe_settings_attenuation_spinner)).setSelection(ProbeRatio.CUSTOM.ordinal());
        idle();
        EditText custom = dialog.findViewById(R.id.probe_settings_custom_attenuation);
        // 5000 is above the upper bound of 1000 that the toast names, so OK must refuse it.
        custom.setText("5000");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Attenuation value must be a number between 0.001 and 1000", ShadowToast.getTextOfLatestToast());
        // A refused value leaves the dialog open for another try.
        assertTrue(dialog.isShowing());
        custom.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // An empty field gets its own message, separate from the range message.
        assertEquals("Please enter an attenuation value", ShadowToast.getTextOfLatestToast());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The pause gives any change queued by the earlier clicks time to land, so the equality
        // checks below would catch it.
        Thread.sleep(200);
        assertEquals(before, ch1.owner.getUnit());
        assertEquals(badgeBefore, badge(activity, R.id.channel_badge_1));
    }
}
