/*
 * Robolectric tests of the USB connection-test screen: opening it from the scope's input badge
 * menu, aborting when no data arrives, and a full run against a BoardStandIn that sends the
 * test-sketch byte sequence. The log helper reads the screen's log text, which most assertions
 * search. The startTests helper clicks start and advances the main looper so the first steps run.
 */
package xyz.zenlenex.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.channel.InputController;

import app.device.FreshStart;
import app.usb.serial.SpeedTestTask;

import board.BoardStandIn;
import board.UsbHost;

import java.io.Closeable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The USB connection tests screen: opened from the USB badge; no board, no data, the test-sketch board. */
@RunWith(RobolectricTestRunner.class)
public class UsbDiagnosticsActivityTest {

    private static String log(UsbDiagnosticsActivity activity) {
        return ((TextView) activity.findViewById(R.id.conn_diag_log_textview)).getText().toString();
    }

    private static UsbDiagnosticsActivity startTests(UsbDiagnosticsActivity activity) {
        activity.findViewById(R.id.conn_diag_start_button).performClick();
        // Advancing the looper by 1100 ms runs the start click's scheduled steps without a real
        // wait.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        return activity;
    }

    @Test
    public void usbBadgeOpensTheScreenAndWithoutBoardItReportsNoDevice() {
        ScopeActivity scope = FreshStart.start(100L);
        try {
            scope.findViewById(R.id.input_type_badge).performClick();
            // Idling lets the badge click show its popup before it is fetched.
            shadowOf(Looper.getMainLooper()).idle();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            // Calling the popup's listener with the connection-test item acts as choosing it in
            // the menu.
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.input_menu_conn_test));
            // Robolectric only records the started intent. It is checked here and then used to
            // build the activity.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(UsbDiagnosticsActivity.class.getName(), intent.getComponent().getClassName());

            UsbDiagnosticsActivity activity = startTests(Robolectric.buildActivity(UsbDiagnosticsActivity.class, intent).setup().get());
            assertTrue(log(activity), log(activity).contains("Cannot find a supported USB serial device."));
        } finally {
            // Closing the active input mode in finally releases what the scope screen opened, even
            // when an assertion fails.
            InputController.current.getActiveMode().close();
        }
    }

    @Test
    public void withoutDataTheTestsAbortEvenAfterAnEarlierRun() {
        UsbDiagnosticsActivity activity = Robolectric.buildActivity(UsbDiagnosticsActivity.class).setup().get();
        activity.state = 2; // what an earlier run with data leaves behind
        // The task runs synchronously on the test thread; idling the looper then delivers its log
        // updates.
        new SpeedTestTask(activity, 1).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(log(activity), log(activity).contains("Aborting test. Did not receive any data."));
        // The abort must come before the speed test starts.
        assertFalse(log(activity).contains("Starting speed test"));
    }

    @Test
    public void withTheTestSketchBoardBothTestsCountItsDataWithoutErrors() throws Exception {
        FreshStart.reset();
        UsbHost.attach(true);
        UsbDiagnosticsActivity activity = Robolectric.buildActivity(UsbDiagnosticsActivity.class).setup().get();
        Closeable host = UsbHost.plug(new BoardStandIn(), () -> activity.mEasyUsbSerial, true);
        try {
            startTests(activity);
            // the two tests take about 25 s by design
            long end = System.currentTimeMillis() + 60000;
            // The board sends from its own thread in real time, so each pass both advances the
            // looper and sleeps, for up to 60 s.
            while (!log(activity).contains("transfer errors were detected") && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            String log = log(activity);
            assertTrue(log, log.contains("No data transfer errors were detected."));
            Matcher received = Pattern.compile("Bytes received: (\\d+)").matcher(log);
            // More than 10000 bytes is required; at about 12.8 kB/s the board sends that in under
            // a second.
            assertTrue(log, received.find() && Integer.parseInt(received.group(1)) > 10000);
            assertTrue(log, log.contains("Data transferred: "));
            assertTrue(((TextView) activity.findViewById(R.id.conn_diag_debug_textview)).getText().toString()
                    .contains("Connected: vid=11914, pid=10"));
        } finally {
            host.close();
        }
    }
}
