/*
 * Tests Settings > Wi-Fi connection settings against a BoardStandIn, a local board that listens on
 * a port and is found once announce publishes it under a name. The first test starts the Wi-Fi
 * input searching for an unannounced name, then saves a new name through the dialog. It checks the
 * preferences and that the running input switches to that name and connects. The second covers
 * access-code mode: OK is refused with a toast while the code is empty, and a saved code is stored
 * through ChannelAction's encoding and decoded when the dialog reopens. The third drives the mDNS
 * picker from an empty list to the announced board to a selection, then checks that discovery has
 * stopped.
 */
package app.dialog;

import static app.device.FreshStart.announce;
import static app.device.FreshStart.input;
import static app.device.FreshStart.startWith;
import static app.device.FreshStart.waitFor;
import static app.dialog.DialogTestSupport.idle;
import static app.dialog.DialogTestSupport.openFromMenu;
import static app.dialog.DialogTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.device.FreshStart;
import app.device.InputBase;

import board.BoardStandIn;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Settings > Wi-Fi connection settings, with the mDNS device picker. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSettingsDialogTest {
    private final BoardStandIn board = new BoardStandIn();

    @After
    public void tearDown() {
        FreshStart.reset();
        board.close();
    }

    private static AlertDialog open(ScopeActivity activity) {
        return openFromMenu(activity, R.id.rhs_menu_settings_btn, R.id.settings_menu_connection_settings);
    }

    private static String text(AlertDialog dialog, int id) {
        return ((EditText) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void okSavesTheSettingsAndRetargetsTheRunningWifiInput() throws Exception {
        int port = board.listen(0);
        // the Wi-Fi input starts out looking for a device name nobody announces
        ScopeActivity activity = startWith(110, "ncm", 1L, "fesn", "nobody");
        InputBase wifi = input(activity);
        activity.findViewById(R.id.main_menu_run_button).performClick();
        // The status text shows the input is running and searching for the preset fesn name before
        // the dialog changes it.
        assertTrue(waitFor(10000, () -> wifi.statusMessage.startsWith("Searching for nobody")));

        AlertDialog dialog = open(activity);
        Spinner mode = dialog.findViewById(R.id.network_settings_connect_mode);
        // Started with ncm 1, the mode spinner shows SERVICE_NAME. Its items are ConnectMode
        // values, selected by ordinal.
        assertEquals(ConnectMode.SERVICE_NAME, mode.getSelectedItem());
        assertEquals("nobody", text(dialog, R.id.nw_settings_servicename));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.nw_settings_servicename_row).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.nw_settings_hostname_row).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("https://docs.example/app-help/WiFi-Connection-Settings",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // one row per mode: the IP address row replaces the name row
        mode.setSelection(ConnectMode.HOSTNAME.ordinal());
        // Idles so the selection change is handled before the row visibility is checked.
        idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.nw_settings_hostname_row).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.nw_settings_servicename_row).getVisibility());
        ((EditText) dialog.findViewById(R.id.nw_settings_hostname)).setText(" 192.168.4.1 ");
        // The address typed in HOSTNAME mode is kept after switching back, and OK saves it too.
        mode.setSelection(ConnectMode.SERVICE_NAME.ordinal());
        idle();
        ((EditText) dialog.findViewById(R.id.nw_settings_servicename)).setText(" Scope-1 ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertEquals(ConnectMode.SERVICE_NAME.code, prefs().getLong("ncm", -1));
        // Both fields are stored trimmed: the spaces typed around them above are gone.
        assertEquals("192.168.4.1", prefs().getString("fehn", null));
        assertEquals("Scope-1", prefs().getString("fesn", null));
        // the running input now looks for the new name, and finds the board under it
        assertTrue(waitFor(10000, () -> wifi.statusMessage.startsWith("Searching for Scope-1")));
        announce("Scope-1", port);
        assertTrue(waitFor(10000, () -> wifi.getStatus() == 3));
        // Exactly one connection reached the board.
        assertEquals(1, board.connectionCount());
    }

    @Test
    public void accessCodeIsRequiredForPasscodeModeAndKeptEncoded() throws Exception {
        ScopeActivity activity = startWith(204);
        AlertDialog dialog = open(activity);
        ((Spinner) dialog.findViewById(R.id.network_settings_connect_mode)).setSelection(ConnectMode.PASSCODE.ordinal());
        idle();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.nw_settings_passcode_row).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With an empty access code in PASSCODE mode, OK shows a toast, the dialog stays open, and
        // fepc is not written.
        assertEquals("Please enter an access code or change the connection method", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(prefs().contains("fepc"));

        ((EditText) dialog.findViewById(R.id.nw_settings_passcode)).setText("Ab3xyZ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        String stored = prefs().getString("fepc", null);
        // The stored text is the encoded form, not the code itself, and it decodes back. Reopening
        // the dialog shows the decoded code.
        assertEquals(ChannelAction.encodeAccessCode("Ab3xyZ"), stored);
        assertNotEquals("Ab3xyZ", stored);
        assertEquals("Ab3xyZ", ChannelAction.decodeAccessCode(stored));
        assertEquals("Ab3xyZ", text(open(activity), R.id.nw_settings_passcode));
    }

    @Test
    public void mdnsPickerListsTheAnnouncedBoardAndFillsItsName() throws Exception {
        int port = board.listen(0);
        ScopeActivity activity = startWith(204);
        AlertDialog dialog = open(activity);
        dialog.findViewById(R.id.nw_settings_servicename_search_button).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.mdns_picker_listview);
        // The list starts empty because the board listens but is not announced yet.
        assertEquals(0, list.getCount());

        announce("Scope-1", port);
        // Announcing makes the board appear in the picker's list while the picker is open.
        assertTrue(waitFor(10000, () -> list.getCount() == 1));
        assertEquals("Scope-1", list.getItemAtPosition(0).toString());

        // Clicking the row closes the picker and copies the service name into the name field.
        shadowOf(list).performItemClick(0);
        idle();
        assertFalse(picker.isShowing());
        assertEquals("Scope-1", text(dialog, R.id.nw_settings_servicename));
        // the picker's discovery ends with it
        ShadowNsdManager nsd = shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
        List<NsdManager.DiscoveryListener> after = nsd.getDiscoveryListeners("_scoppy._tcp");
        // No discovery listener is left for the service type, so the picker's discovery was
        // stopped.
        assertTrue(after == null || after.isEmpty());
    }
}
