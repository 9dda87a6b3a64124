package app.config;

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
import app.device.FreshStart;
import app.dialog.ChannelAction;

import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** J30-J33: the board's settings dialogs, read from and written to the Demo input's simulated board. */
@RunWith(RobolectricTestRunner.class)
public class ConfigDialogsTest {
    private ScopeActivity activity;
    private Thread picoW;

    @Before
    public void startDemoBoard() throws Exception {
        activity = FreshStart.start(204L);
        assertTrue(waitFor(() -> activity.findViewById(R.id.main_menu_run_button) != null));
        activity.findViewById(R.id.main_menu_run_button).performClick();
        assertTrue(waitFor(() -> DeviceInfo.instance != null && DeviceInfo.instance.firmwareVersion > 0));
        // The simulated board reports a Pico with firmware 1 in every heartbeat; these settings need
        // a Pico W (type 3) with firmware 14 or later, so that identity is kept over its reports.
        picoW = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                DeviceInfo.instance.deviceType = 3;
                DeviceInfo.instance.firmwareVersion = 14;
                Thread.yield();
            }
        });
        picoW.setDaemon(true);
        picoW.start();
        Thread.sleep(100);
    }

    @After
    public void stopIdentity() {
        if (picoW != null) {
            picoW.interrupt();
        }
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Shows a dialog and waits until the board's profile has filled its form. */
    private static AlertDialog open(Runnable show) throws InterruptedException {
        show.run();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View form = dialog.findViewById(R.id.config_dlg_form);
        assertTrue(text(dialog, R.id.config_dlg_message), waitFor(() -> form.getVisibility() == View.VISIBLE));
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wifiSettingsShowWriteAndReadBackTheBoardsValues() throws Exception {
        Runnable show = () -> new ChannelAction(20, 0).show(activity);
        AlertDialog dialog = open(show);
        assertEquals("SCOPPY-DEMO", text(dialog, R.id.fw_settings_device_name));

        ((TextView) dialog.findViewById(R.id.fw_settings_device_name)).setText("bench-1");
        assertEquals("bench-1", text(dialog, R.id.fw_settings_wifi_ap_ssid));

        // The access-point picker lists the phone's Wi-Fi scan and fills the STA SSID.
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ScanResult found = new ScanResult();
        found.SSID = "home-net";
        shadowOf(wifi).setScanResults(Collections.singletonList(found));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        dialog.findViewById(R.id.fw_settings_scan_ap_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.access_point_picker_listview);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("home-net", text(dialog, R.id.fw_settings_wifi_sta_ssid1));

        ok(dialog);
        assertFalse(text(dialog, R.id.config_dlg_message), dialog.isShowing());

        AlertDialog again = open(show);
        assertEquals("bench-1", text(again, R.id.fw_settings_device_name));
        assertEquals("home-net", text(again, R.id.fw_settings_wifi_sta_ssid1));
    }

    @Test
    public void channelSettingsRefuseBadVoltagesAndKeepGoodOnes() throws Exception {
        Runnable show = () -> ChannelAction.showForChannel(activity, 0);
        AlertDialog dialog = open(show);
        ((TextView) dialog.findViewById(R.id.range0_min)).setText("-5");
        ((TextView) dialog.findViewById(R.id.range0_max)).setText("5");
        ((TextView) dialog.findViewById(R.id.range0_vref_1x)).setText("4");
        ok(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("Vref - 1X must be a value between 0 and 3.3", text(dialog, R.id.config_dlg_message));

        ((TextView) dialog.findViewById(R.id.range0_vref_1x)).setText("1.5");
        ok(dialog);
        assertFalse(text(dialog, R.id.config_dlg_message), dialog.isShowing());

        AlertDialog again = open(show);
        assertEquals(-5f, Float.parseFloat(text(again, R.id.range0_min)), 0.001f);
        assertEquals(5f, Float.parseFloat(text(again, R.id.range0_max)), 0.001f);
        assertEquals(1.5f, Float.parseFloat(text(again, R.id.range0_vref_1x)), 0.001f);
    }

    @Test
    public void gpioSettingsRefuseOnePinForTwoFunctions() throws Exception {
        Runnable show = () -> GpioSettingsDialog.Companion.show(activity);
        AlertDialog dialog = open(show);
        Spinner trigger = dialog.findViewById(R.id.gpio_settings_trigger_indicator);
        Spinner vref = dialog.findViewById(R.id.gpio_settings_ch1_vref);
        trigger.setSelection(3);
        vref.setSelection(3);
        ok(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog, R.id.config_dlg_message), text(dialog, R.id.config_dlg_message).startsWith("Error. More than one function using GPIO "));

        vref.setSelection(0);
        ok(dialog);
        assertFalse(text(dialog, R.id.config_dlg_message), dialog.isShowing());
        AlertDialog again = open(show);
        assertEquals(3, ((Spinner) again.findViewById(R.id.gpio_settings_trigger_indicator)).getSelectedItemPosition());
    }

    @Test
    public void restoreDefaultsResetsTheBoardsSettings() throws Exception {
        Runnable show = () -> new ChannelAction(20, 0).show(activity);
        AlertDialog dialog = open(show);
        ((TextView) dialog.findViewById(R.id.fw_settings_device_name)).setText("bench-2");
        ok(dialog);
        assertEquals("bench-2", text(open(show), R.id.fw_settings_device_name));
        ShadowDialog.getLatestDialog().dismiss();

        RestartFragment.Companion.show(activity);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ((RestartFragment) activity.getSupportFragmentManager().findFragmentByTag("RestartFragment")).getDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The reset command leaves 50 ms (of the looper clock) after the confirm.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Thread.sleep(500);
        assertEquals("Done. Restart your Pico W", ShadowToast.getTextOfLatestToast());

        assertEquals("SCOPPY-DEMO", text(open(show), R.id.fw_settings_device_name));
    }
}
