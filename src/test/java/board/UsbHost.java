package board;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.usb.serial.UsbSerialManager;

import drivers.ProbeSettingsDialogFragment;

import java.io.Closeable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * The host's part for the board stand-in on USB: attaches its device to Robolectric's USB manager
 * and, once the app has opened the port, carries the port's bulk transfers (ShadowUsbDeviceConnection)
 * to and from the board.
 */
public final class UsbHost {
    private UsbHost() {
    }

    /** Attaches BoardStandIn.usbDevice(), with or without the app's permission to use it. */
    public static UsbDevice attach(boolean permission) {
        UsbDevice device = BoardStandIn.usbDevice();
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    /**
     * Waits for the app's manager to open the port, then runs board on it: the scope firmware, or
     * the connection-test sketch when testSketch. Close the result to stop.
     */
    public static Closeable plug(BoardStandIn board, Supplier<UsbSerialManager> manager, boolean testSketch) {
        AtomicReference<Closeable> sketch = new AtomicReference<>();
        Thread glue = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                UsbSerialManager current = manager.get();
                ProbeSettingsDialogFragment port = current != null ? current.port : null;
                if (port != null && port.readRequest != null) {
                    ShadowUsbDeviceConnection connection = shadowOf(port.connection);
                    if (testSketch) {
                        sketch.set(board.serveConnectionTest(connection::writeIncomingData));
                    } else {
                        board.serve(connection.getOutgoingDataStream(), connection::writeIncomingData);
                    }
                    return;
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "usb-host");
        glue.setDaemon(true);
        glue.start();
        return () -> {
            glue.interrupt();
            try {
                glue.join(1000);
            } catch (InterruptedException ignored) {
            }
            if (sketch.get() != null) {
                sketch.get().close();
            }
        };
    }
}
