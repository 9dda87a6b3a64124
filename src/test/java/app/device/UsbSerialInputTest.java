package app.device;

import static app.device.InputTestSupport.hasSamples;
import static app.device.FreshStart.input;
import static app.device.InputTestSupport.pressRun;
import static app.device.FreshStart.startWith;
import static app.device.FreshStart.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import board.BoardStandIn;
import board.UsbHost;

import java.io.Closeable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import receivers.UsbPermissionReceiver;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The USB input (type 100) against the board stand-in attached through Robolectric's USB shadows. */
@RunWith(RobolectricTestRunner.class)
public class UsbSerialInputTest {
    private final BoardStandIn board = new BoardStandIn();
    /**
     * Set by UsbHost.plug, and still null if a test fails before plugging, which tearDown allows
     * for.
     */
    private Closeable host;

    @After
    public void tearDown() throws Exception {
        if (host != null) {
            host.close();
        }
        FreshStart.reset();
        board.close();
    }

    @Test
    public void attachedBoardOpensSyncsAndStreamsUntilStop() throws Exception {
        UsbHost.attach(true);
        // The baud rate is passed as a Long, so startWith stores it with putLong.
        ScopeActivity activity = startWith(100, "srlusbbaud", 115200L);
        UsbSerialInput usb = (UsbSerialInput) input(activity);
        host = UsbHost.plug(board, () -> usb.driver, false);

        pressRun(activity);
        assertTrue(waitFor(10000, () -> usb.driver != null));
        assertTrue(waitFor(10000, () -> usb.log.history.entries.stream().anyMatch(s -> s.endsWith("Found USB serial device (capture board stand-in, vendorId=11914, productId=10)"))));
        assertTrue(waitFor(10000, () -> usb.log.history.entries.stream().anyMatch(s -> s.endsWith("Connection to device opened: vid=11914, pid=10"))));
        assertTrue(waitFor(10000, () -> usb.getStatus() == 3));
        assertTrue(waitFor(10000, () -> board.receivedTypes.contains(80) && hasSamples(usb)));

        // Stop: the status frame tells the board the new run mode
        int running = board.lastReceived.get(80)[6] & 3;
        pressRun(activity);
        // This compares against the run mode read before Stop rather than a fixed value; the low
        // two bits of byte 6 of the last status frame (80) carry it.
        assertTrue(waitFor(10000, () -> (board.lastReceived.get(80)[6] & 3) != running));
    }

    @Test
    public void withoutPermissionTheGrantBroadcastOpensTheBoard() throws Exception {
        // attach(false) leaves the device without permission, and the returned device is kept for
        // the grant below.
        UsbDevice device = UsbHost.attach(false);
        ScopeActivity activity = startWith(100);
        UsbSerialInput usb = (UsbSerialInput) input(activity);
        host = UsbHost.plug(board, () -> usb.driver, false);
        pressRun(activity);
        assertTrue(waitFor(10000, () -> usb.log.history.entries.stream().anyMatch(s -> s.contains("Found 1 attached devices"))));
        // The device is listed, but no port opens while permission is missing.
        assertTrue(usb.driver.port == null);

        // the user accepts the system's permission dialog
        UsbManager manager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        // The shadow records the grant first; the broadcast then carries it to the app's receiver,
        // addressed by package.
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        activity.sendBroadcast(new Intent(UsbPermissionReceiver.ACTION_USB_PERMISSION)
                .setPackage(activity.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // If the open never shows up, the message argument prints the whole log.
        assertTrue(usb.log.history.entries.toString(), waitFor(10000, () -> usb.log.history.entries.stream().anyMatch(s -> s.endsWith("Connection to device opened: vid=11914, pid=10"))));
        assertTrue(waitFor(10000, () -> usb.getStatus() == 3));
    }
}
