/*
 * Picks USB from the Settings popup's connection dialog on a fresh start. It then checks that the
 * active input changes, that the old input is closed, and that the choice is stored under
 * slctinpttyp in the default shared preferences. A second start must restore that choice. The
 * helper reads the current input through the calibration of the activity's controller host, so
 * each check sees the live state.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import app.device.FreshStart;
import app.device.FrontendSession;
import app.device.InputBase;
import app.device.UsbSerialInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Choose the input from Settings; the choice is saved and restored at the next start. */
@RunWith(RobolectricTestRunner.class)
public class InputControllerTest {

    /**
     * Looked up again on every call, so the polling loop below notices the switch as soon as it
     * lands.
     */
    static InputBase active(ScopeActivity activity) {
        return InputController.uiPoster.getCalibration(activity.scoppy.host).getActiveMode();
    }

    @Test
    public void settingsConnectionTypeSwitchesSavesAndRestoresTheInput() throws Exception {
        ScopeActivity activity = FreshStart.start(204L);
        InputBase demo = active(activity);
        assertTrue(demo instanceof FrontendSession);

        activity.findViewById(R.id.rhs_menu_settings_btn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(R.id.settings_menu_connection_select);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        // Runs the posted main-thread work so the selection dialog exists before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            names.add(items.getItem(i).toString());
        }
        // Only the three user inputs are offered.
        assertEquals(3, names.size());
        assertTrue(names.containsAll(Arrays.asList("Demo", "USB", "Wi-Fi")));
        // The click uses the USB row's index as both position and id, so the test does not depend
        // on the order in which the dialog lists the inputs.
        int usb = names.indexOf("USB");
        dialog.getListView().performItemClick(null, usb, usb);

        // The switch is not finished when the click returns. The loop idles the main looper and
        // sleeps 20 ms between checks for up to 5000 ms. If USB never becomes active, the
        // assertion after the loop fails.
        long end = System.currentTimeMillis() + 5000;
        while (!(active(activity) instanceof UsbSerialInput) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(active(activity) instanceof UsbSerialInput);
        assertTrue("the old input is closed", demo.closed);
        // The stored 100 is the same index the restored input reports after the next start.
        assertEquals(100L, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getLong("slctinpttyp", 0));

        // The next start restores it from the saved choice.
        ScopeActivity next = FreshStart.start(null);
        assertEquals(100, active(next).index);
        FreshStart.reset();
    }
}
