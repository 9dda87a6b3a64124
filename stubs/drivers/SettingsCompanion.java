/*
 * Stand-in for outside code: the USB serial driver library's reader thread (the app calls it under
 * the name drivers.SettingsCompanion). Part of the small replacement driver in stubs/drivers.
 */
package drivers;

import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

/**
 * Waits for the bulk-in UsbRequest (queued first by the caller on the port's buffer), hands the
 * received bytes to dataListener and queues the next read, until the port is closed.
 */
public final class SettingsCompanion extends Thread {
    public final ProbeSettingsDialogFragment port;
    public final UsbRequest request = new UsbRequest();
    /** Set by the caller before it queues the first read. */
    public volatile BaseFragment dataListener;
    private volatile boolean keepRunning = true;

    SettingsCompanion(ProbeSettingsDialogFragment port) {
        super("usb-serial-reader");
        this.port = port;
        setDaemon(true);
    }

    boolean init() {
        return request.initialize(port.connection, port.inEndpoint);
    }

    void stopReading() {
        keepRunning = false;
        request.cancel();
        interrupt();
    }

    @Override
    public void run() {
        ByteBuffer buffer = port.buffer.getBuffer();
        while (keepRunning) {
            UsbRequest done = port.connection.requestWait();
            if (!keepRunning) {
                break;
            }
            if (done == null) {
                // The connection failed or was closed.
                break;
            }
            if (done != request) {
                continue;
            }
            int length = buffer.position();
            byte[] data = new byte[length];
            buffer.position(0);
            buffer.get(data, 0, length);
            buffer.clear();
            port.deliver(data, dataListener);
            if (!request.queue(buffer, ProbeSettingsDialogFragment.READ_BUFFER_SIZE)) {
                break;
            }
        }
        request.close();
    }
}
