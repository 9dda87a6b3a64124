package xyz.zenlenex.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.channel.InputController;
import app.device.DeviceInfo;
import app.scope.ScopeController;
import app.scope.SettingsStore;

import app.usb.serial.SpeedTestTask;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** J36: the USB connection tests screen: opened from the USB badge, no board, no data. */
@RunWith(RobolectricTestRunner.class)
public class UsbDiagnosticsActivityTest {

    private static String log(UsbDiagnosticsActivity activity) {
        return ((TextView) activity.findViewById(R.id.conn_diag_log_textview)).getText().toString();
    }

    private static UsbDiagnosticsActivity startTests(UsbDiagnosticsActivity activity) {
        activity.findViewById(R.id.conn_diag_start_button).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void usbBadgeOpensTheScreenAndWithoutBoardItReportsNoDevice() {
        InputController previous = InputController.current;
        if (previous != null) {
            previous.getActiveMode().close();
        }
        InputController.current = null;
        ScopeController.instance = null;
        SettingsStore.sharedInstance = null;
        DeviceInfo.instance = null;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putLong("slctinpttyp", 100).commit();
        ScopeActivity scope = Robolectric.buildActivity(ScopeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            scope.findViewById(R.id.input_type_badge).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.input_menu_conn_test));
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(UsbDiagnosticsActivity.class.getName(), intent.getComponent().getClassName());

            UsbDiagnosticsActivity activity = startTests(Robolectric.buildActivity(UsbDiagnosticsActivity.class, intent).setup().get());
            assertTrue(log(activity), log(activity).contains("Cannot find a supported USB serial device."));
        } finally {
            InputController.current.getActiveMode().close();
        }
    }

    @Test
    public void withoutDataTheTestsAbortEvenAfterAnEarlierRun() {
        UsbDiagnosticsActivity activity = Robolectric.buildActivity(UsbDiagnosticsActivity.class).setup().get();
        activity.state = 2; // what an earlier run with data leaves behind
        new SpeedTestTask(activity, 1).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log(activity), log(activity).contains("Aborting test. Did not receive any data."));
        assertFalse(log(activity).contains("Starting speed test"));
    }
}
