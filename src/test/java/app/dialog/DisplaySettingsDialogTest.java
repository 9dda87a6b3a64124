/*
 * Tests Settings > Display settings. The dialog, opened through the settings menu, is filled from
 * saved preferences; OK checks both line widths, applies them to the ScopeController and writes
 * the preferences. The first test presets tlw and glw, then checks the screen, the controller and
 * the stored values after OK. The second feeds widths that are out of range or empty, and checks
 * each error alert, that the dialog stays open and that nothing is written.
 */
package app.dialog;

import static app.device.FreshStart.startWith;
import static app.device.FreshStart.waitFor;
import static app.dialog.DialogTestSupport.idle;
import static app.dialog.DialogTestSupport.openFromMenu;
import static app.dialog.DialogTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.device.FreshStart;
import app.scope.ScopeController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Settings > Display settings. */
@RunWith(RobolectricTestRunner.class)
public class DisplaySettingsDialogTest {
    @After
    public void tearDown() {
        FreshStart.reset();
    }

    private static AlertDialog open(ScopeActivity activity) {
        return openFromMenu(activity, R.id.rhs_menu_settings_btn, R.id.settings_menu_display_settings);
    }

    @Test
    public void showsSavedValuesAndOkAppliesAndSavesThem() throws Exception {
        // The extra key/value pairs preset preferences before start, so the dialog must show 2.5
        // and 1.5 from storage.
        ScopeActivity activity = startWith(204, "tlw", 2.5f, "glw", 1.5f);
        ScopeController scope = activity.scoppy;
        AlertDialog dialog = open(activity);
        EditText trace = dialog.findViewById(R.id.trace_line_width);
        EditText grid = dialog.findViewById(R.id.grid_line_width);
        assertEquals("2.5", trace.getText().toString());
        assertEquals("1.5", grid.getText().toString());
        // No sincinterp key was preset, yet the box starts checked.
        assertTrue(((CheckBox) dialog.findViewById(R.id.display_settings_sinc_interp)).isChecked());

        trace.setText("3");
        grid.setText("2");
        ((CheckBox) dialog.findViewById(R.id.display_settings_keep_screen_on)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.display_settings_sinc_interp)).setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The save is awaited by polling for the sincinterp key before the other effects are
        // checked.
        assertTrue(waitFor(10000, () -> prefs().contains("sincinterp")));
        assertFalse(dialog.isShowing());
        assertEquals(3f, scope.traceLineWidth, 0f);
        assertEquals(2f, scope.getGridLineWidth(), 0f);
        // Applying the settings leaves the scope running.
        assertTrue(scope.isRunning());
        assertTrue(activity.sampleRateView.getKeepScreenOn());
        assertEquals(3f, prefs().getFloat("tlw", 0f), 0f);
        assertEquals(2f, prefs().getFloat("glw", 0f), 0f);
        // Keep-screen-on is stored under kso as Long.MAX_VALUE, not as a boolean.
        assertEquals(Long.MAX_VALUE, prefs().getLong("kso", 0L));
        assertFalse(prefs().getBoolean("sincinterp", true));
    }

    @Test
    public void widthsOutsideOneToFiveAreRefusedAndNothingIsSaved() throws Exception {
        ScopeActivity activity = startWith(204);
        AlertDialog dialog = open(activity);
        EditText trace = dialog.findViewById(R.id.trace_line_width);
        EditText grid = dialog.findViewById(R.id.grid_line_width);
        // Each row holds the trace text, the grid text and the expected alert. An empty trace
        // field gets the same message as 5.5.
        String[][] cases = {
                {"5.5", "2", "Please enter a value between 1 and 5 for Trace line width"},
                {"", "2", "Please enter a value between 1 and 5 for Trace line width"},
                {"2", "0.5", "Please enter a value between 1 and 5 for Grid line width"},
        };
        for (String[] c : cases) {
            trace.setText(c[0]);
            grid.setText(c[1]);
            // A refused OK opens an alert on top of the dialog. The alert is dismissed, and the
            // settings dialog must still be showing.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[2], ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
            alert.dismiss();
            assertTrue(dialog.isShowing());
        }
        // Waits and idles so that any late save would have landed before proving that tlw was
        // never stored and the trace width is still 1.
        Thread.sleep(300);
        idle();
        assertFalse(prefs().contains("tlw"));
        assertEquals(1f, activity.scoppy.traceLineWidth, 0f);
    }
}
