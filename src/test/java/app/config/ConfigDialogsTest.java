/*
 * Each test connects the Wi-Fi input to a BoardStandIn, opens a settings dialog from the Settings
 * popup, and checks what it reads from and writes to the board. Most tests loop five times, so
 * each round sees the values the round before saved. Frames the board received are kept by type in
 * board.receivedTypes, and count reads that list to tell when a new write (91) or reset (92)
 * arrived. The board answers off the main thread, so waits use FreshStart.waitFor with millisecond
 * timeouts, while UI clicks are followed by idling the main looper.
 */
package app.config;

import static app.device.FreshStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceInfo;
import app.dialog.DialogTestSupport;
import app.device.FreshStart;

import board.BoardStandIn;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/**
 * The board's settings dialogs, opened from the Settings popup, read from and written to
 * the board stand-in on the Wi-Fi input, started as a Pico W with firmware 14.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigDialogsTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own board and frames counted
     * in one test never show up in another.
     */
    private final BoardStandIn board = new BoardStandIn();
    private ScopeActivity activity;
    /**
     * Captured before any test changes it, so tearDown can undo the GERMANY default set by the
     * channel test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        // Restored first, so the locale comes back even if reset or close throws.
        Locale.setDefault(locale);
        FreshStart.reset();
        board.close();
    }

    /** Starts the Wi-Fi input against the board reporting deviceType / firmwareVersion and runs it. */
    private void connect(int deviceType, int firmwareVersion) throws Exception {
        // Waits up to 15 s for both the status frame and a DeviceInfo that reports the requested
        // firmware version. Dialogs opened afterwards then see this board's type and version, not
        // none or another one.
        activity = DialogTestSupport.startOnBoard(board, deviceType, firmwareVersion);
        // the board answers config reads while it streams (after the status frame, 80)
        assertTrue(waitFor(15000, () -> board.receivedTypes.contains(80) && DeviceInfo.instance != null
                && DeviceInfo.instance.getFirmwareVersion() == firmwareVersion));
    }

    /** Opens the Settings popup's item and returns the dialog it shows. */
    private AlertDialog show(int item) {
        // Returns as soon as the dialog shows, without waiting for the board's config; open adds
        // that wait.
        return DialogTestSupport.openFromMenu(activity, R.id.rhs_menu_settings_btn, item);
    }

    /** Opens a settings dialog and waits until the board's config has filled its form. */
    private AlertDialog open(int item) throws InterruptedException {
        AlertDialog dialog = show(item);
        // The form only becomes visible once the config has filled it; for firmware without
        // settings it stays GONE, as the last test checks.
        View form = dialog.findViewById(R.id.config_dlg_form);
        // The dialog's message is the failure text, so a timeout reports what the dialog was
        // showing.
        assertTrue(text(dialog, R.id.config_dlg_message), waitFor(15000, () -> form.getVisibility() == View.VISIBLE));
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void set(Dialog dialog, int id, String value) {
        ((TextView) dialog.findViewById(id)).setText(value);
    }

    /** OK: the dialog writes the form to the board (91) and closes. */
    private void ok(AlertDialog dialog) throws InterruptedException {
        // Counted before the click so the wait below needs a new write frame, not one from an
        // earlier round.
        int writes = count(91);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If OK was refused, the dialog's message becomes the failure text and says why.
        assertFalse(text(dialog, R.id.config_dlg_message), dialog.isShowing());
        assertTrue(waitFor(10000, () -> count(91) > writes));
    }

    private int count(int type) {
        // Read under the list's own monitor so the count sees a consistent list while frames keep
        // arriving during a wait.
        synchronized (board.receivedTypes) {
            return (int) board.receivedTypes.stream().filter(t -> t == type).count();
        }
    }

    @Test
    public void wifiSettingsKeepNameAccessPointAndAccessCode() throws Exception {
        connect(3, 14);
        // the phone's Wi-Fi scan, which the access-point picker lists
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Five networks net-0 to net-4, one per round, so round i picks the access point at list
        // position i.
        ScanResult[] found = new ScanResult[5];
        for (int i = 0; i < 5; i++) {
            found[i] = new ScanResult();
            found[i].SSID = "net-" + i;
        }
        shadowOf(wifi).setScanResults(Arrays.asList(found));
        // Android gates Wi-Fi scan results behind location permission, so the picker could not
        // list them without this grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        for (int i = 0; i < 5; i++) {
            AlertDialog dialog = open(R.id.settings_menu_firmware_settings_connection);
            // Round 0 sees the board's default name. Each later round sees the name, access point
            // and code saved the round before; for example, round 2 expects bench-1, net-1 and
            // code1.
            assertEquals(i == 0 ? "SCOPPY-DEMO" : "bench-" + (i - 1), text(dialog, R.id.fw_settings_device_name));
            if (i > 0) {
                assertEquals("net-" + (i - 1), text(dialog, R.id.fw_settings_wifi_sta_ssid1));
                assertEquals("code" + (i - 1), text(dialog, R.id.fw_settings_device_passcode));
            }
            set(dialog, R.id.fw_settings_device_name, "bench-" + i);

            dialog.findViewById(R.id.fw_settings_scan_ap_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.access_point_picker_listview);
            // The picker's adapter may fill after its dialog shows, so the test waits until all
            // five networks are listed.
            assertTrue(waitFor(10000, () -> list.getAdapter() != null && list.getAdapter().getCount() == 5));
            // Position i has to be net-i for the assertion after it, which holds when the rows
            // keep scan order.
            list.performItemClick(null, i, i);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("net-" + i, text(dialog, R.id.fw_settings_wifi_sta_ssid1));

            dialog.findViewById(R.id.fw_settings_passcode_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The code is typed in its own dialog on top of the form; its OK copies the text into
            // the form's passcode field.
            AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
            set(code, R.id.choose_text_value_edittext, "code" + i);
            code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("code" + i, text(dialog, R.id.fw_settings_device_passcode));
            ok(dialog);
        }
    }

    @Test
    public void anAccessCodeEnteredAcrossARotationReachesTheRecreatedForm() throws Exception {
        connect(3, 14);
        open(R.id.settings_menu_firmware_settings_connection).findViewById(R.id.fw_settings_passcode_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the activity, as a rotation does, rebuilds the settings fragment and its
        // dialog while the code dialog opened before stays the latest dialog.
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog code = (AlertDialog) ShadowDialog.getLatestDialog();
        // The fragment is reached through the code dialog's owner activity and found by its tag,
        // rather than through the activity field.
        FirmwareConnSettingsFragment form = (FirmwareConnSettingsFragment) ((ScopeActivity) code.getOwnerActivity())
                .getSupportFragmentManager().findFragmentByTag("FirmwareConnSettingsFragment");
        AlertDialog dialog = (AlertDialog) form.getDialog();
        // The recreated form reads the board's config again; the code is entered only after that
        // load has filled the form.
        assertTrue(waitFor(15000, () -> dialog.findViewById(R.id.config_dlg_form).getVisibility() == View.VISIBLE));
        set(code, R.id.choose_text_value_edittext, "turned");
        code.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The code typed into the dialog from before the recreation lands in the new form.
        assertEquals("turned", text(dialog, R.id.fw_settings_device_passcode));
    }

    @Test
    public void channelSettingsKeepTheVoltageRange() throws Exception {
        // a locale whose decimal separator is a comma: the form still shows and reads "1.500"
        Locale.setDefault(Locale.GERMANY);
        connect(3, 14);
        for (int i = 0; i < 5; i++) {
            AlertDialog dialog = open(R.id.settings_menu_firmware_settings_ch0);
            if (i > 0) {
                // Round i reads back -i and i saved by the round before; for example, round 3
                // expects -3 and 3. Float.parseFloat accepts only a point, so this also checks
                // that the form shows no comma under the German locale.
                assertEquals(-i, Float.parseFloat(text(dialog, R.id.range0_min)), 0.001f);
                assertEquals(i, Float.parseFloat(text(dialog, R.id.range0_max)), 0.001f);
                // Vref, left as it was shown, was saved again unchanged
                assertEquals("1.500", text(dialog, R.id.range0_vref_1x));
            }
            set(dialog, R.id.range0_min, String.valueOf(-i - 1));
            set(dialog, R.id.range0_max, String.valueOf(i + 1));
            // Only round 0 first tries a Vref of 4, which OK refuses with the range message; 1.5
            // is entered before the real save.
            if (i == 0) {
                set(dialog, R.id.range0_vref_1x, "4");
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                assertEquals("Vref - 1X must be a value between 0 and 3.3", text(dialog, R.id.config_dlg_message));
                set(dialog, R.id.range0_vref_1x, "1.5");
            }
            ok(dialog);
        }
    }

    @Test
    public void gpioSettingsKeepTheTriggerIndicatorPin() throws Exception {
        connect(3, 14);
        for (int i = 0; i < 5; i++) {
            AlertDialog dialog = open(R.id.settings_menu_firmware_settings_gpio);
            Spinner trigger = dialog.findViewById(R.id.gpio_settings_trigger_indicator);
            // Round i expects position i: the board's starting value in round 0, and the i set by
            // the round before after that.
            assertEquals(i, trigger.getSelectedItemPosition());
            trigger.setSelection(i + 1);
            // Round 0 also moves the CH1 Vref spinner to position 1, like the trigger spinner, and
            // OK refuses with the GPIO clash message. Moving it back to 0 lets the save go
            // through.
            if (i == 0) {
                Spinner vref = dialog.findViewById(R.id.gpio_settings_ch1_vref);
                vref.setSelection(i + 1);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                assertTrue(text(dialog, R.id.config_dlg_message).startsWith("Error. More than one function using GPIO "));
                vref.setSelection(0);
            }
            ok(dialog);
        }
    }

    @Test
    public void restoreDefaultsBringsBackTheBoardsDefaults() throws Exception {
        connect(3, 14);
        for (int i = 0; i < 5; i++) {
            AlertDialog dialog = open(R.id.settings_menu_firmware_settings_connection);
            // Every round starts from SCOPPY-DEMO: round 0 from the board's start, later rounds
            // because the restore at the end of the round before brought the defaults back.
            assertEquals("SCOPPY-DEMO", text(dialog, R.id.fw_settings_device_name));
            set(dialog, R.id.fw_settings_device_name, "bench-" + i);
            ok(dialog);
            dialog = open(R.id.settings_menu_firmware_settings_connection);
            // Reading the saved name back first shows that the restore below undoes a real change.
            assertEquals("bench-" + i, text(dialog, R.id.fw_settings_device_name));
            // Dismissed without OK, so this second look writes nothing to the board.
            dialog.dismiss();

            // Counted before the confirm so the wait below needs a new reset frame.
            int resets = count(92);
            // Uses show, not open, because the restore confirmation has no form to wait for.
            show(R.id.settings_menu_firmware_settings_restore_defaults).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // the reset frame (92) leaves 50 ms of the looper clock after the confirm
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertEquals("Done. Restart your Pico W", ShadowToast.getTextOfLatestToast());
            assertTrue(waitFor(10000, () -> count(92) > resets));
        }
    }

    @Test
    public void theDemoFirmwareHasNoBoardSettings() throws Exception {
        // Device type 1 with firmware 1; each item's message is checked only by the substring it
        // must contain.
        connect(1, 1);
        int[] items = {R.id.settings_menu_firmware_settings_connection, R.id.settings_menu_firmware_settings_ch0,
                R.id.settings_menu_firmware_settings_gpio};
        String[] messages = {"does not have any connection settings", "does not have any channel settings",
                "does not support custom GPIO mappings"};
        for (int i = 0; i < items.length; i++) {
            AlertDialog dialog = show(items[i]);
            // The full message is the failure text, so a mismatch shows what the dialog actually
            // said.
            assertTrue(text(dialog, R.id.config_dlg_message), text(dialog, R.id.config_dlg_message).contains(messages[i]));
            assertEquals(View.GONE, dialog.findViewById(R.id.config_dlg_form).getVisibility());
            dialog.dismiss();
        }
    }
}
