/*
 * Checks the Voltage ranges dialog from the first channel badge's menu on the Demo input. Range 0
 * shows a max of 3.3. Row 1 gets both fields, row 2 only its min, and OK is pressed. Row 1 must
 * then be in the channel type's ranges and in the preferences under the channel's keys, and row 2
 * must be absent. The badge then adds the number of the range in use.
 */
package app.dialog;

import static app.diagnostics.BadgeTestSupport.badge;
import static app.diagnostics.BadgeTestSupport.idle;
import static app.diagnostics.BadgeTestSupport.pick;
import static app.diagnostics.BadgeTestSupport.startDemo;
import static app.diagnostics.BadgeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.channel.Bounds;
import app.channel.Channel;
import app.channel.InputController;
import app.diagnostics.BadgeTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The channel badge's Voltage ranges dialog stores, saves and shows the ranges. */
@RunWith(RobolectricTestRunner.class)
public class VoltageRangeDialogFragmentTest {

    @After
    public void tearDown() {
        // @After runs whether the test passed or failed, so the reset always happens.
        BadgeTestSupport.reset();
    }

    @Test
    public void okStoresFilledRowsAndKeepsHalfFilledOnes() throws Exception {
        ScopeActivity activity = startDemo();
        // Range 0 of the host's calibration is the channel behind badge 1.
        Channel ch1 = InputController.uiPoster.getCalibration(activity.scoppy.host).getRange(0);
        AlertDialog dialog = (AlertDialog) pick(activity, R.id.channel_badge_1, R.id.channel_badge_menu_voltage_ranges);
        assertEquals("3.3", ((EditText) dialog.findViewById(R.id.range0_max)).getText().toString());
        ((EditText) dialog.findViewById(R.id.range1_min)).setText("-2");
        ((EditText) dialog.findViewById(R.id.range1_max)).setText("2");
        // Only one field of a row: that row keeps what it had (none).
        ((EditText) dialog.findViewById(R.id.range2_min)).setText("-5");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK closes the dialog even though row 2 was only half filled.
        assertFalse(dialog.isShowing());

        // ranges is keyed by row number and holds Bounds values.
        Bounds range1 = (Bounds) ch1.type.ranges.get(1);
        assertEquals(2.0f, range1.max, 0.0f);
        // Row 2 had no range and a lone min value does not create one.
        assertFalse(ch1.type.ranges.containsKey(2));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Saving is polled; the default of 0 keeps a missing key from matching -2 or 2.
        assertTrue(waitFor(() -> prefs.getFloat("ch-0-0-vr1min", 0) == -2.0f && prefs.getFloat("ch-0-0-vr1max", 0) == 2.0f));
        // With two ranges the badge names the one in use.
        assertTrue(waitFor(() -> badge(activity, R.id.channel_badge_1).matches(".*\\|\\+0\\.00V \\d")));
    }
}
