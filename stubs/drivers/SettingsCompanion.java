/*
 * Stand-in for outside code: the USB serial driver library's reader thread (the app calls it under
 * the name drivers.SettingsCompanion). Part of the small replacement driver in stubs/drivers.
 */
package drivers;

import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;

/**
 * Waits for the bulk-in read (queued first by the caller on the port's buffer), hands the received
 * bytes to dataListener and queues the next read, until the port is closed.
 */
public final class SettingsCompanion extends Thread {
    public final ProbeSettingsDialogFragment port;
    public final ReadRequest request = new ReadRequest();
    /** Set by the caller before it queues the first read. */
    public volatile BaseFragment dataListener;
    private volatile boolean keepRunning = true;

    /**
     * The bulk-in request. queue() returns at once, as the platform's does, and leaves the read to
     * the reader thread: the caller that opens the port must not wait for data.
     */
    public static final class ReadRequest extends UsbRequest {
        private ByteBuffer queued;

        @Override
        public synchronized boolean queue(ByteBuffer buffer, int length) {
            queued = buffer;
            notifyAll();
            return true;
        }

        synchronized ByteBuffer awaitQueued() throws InterruptedException {
            while (queued == null) {
                wait();
            }
            ByteBuffer buffer = queued;
            queued = null;
            return buffer;
        }

        /**
         * One bulk transfer of a single byte: a request completes when its length is filled, so
         * this hands every byte on as soon as it arrives, whatever the size of the board's writes.
         */
        boolean transfer(ByteBuffer buffer) {
            return super.queue(buffer, 1);
        }
    }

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
        try {
            while (keepRunning) {
                ByteBuffer buffer = request.awaitQueued();
                if (!keepRunning || !request.transfer(buffer)) {
                    break;
                }
                UsbRequest done = port.connection.requestWait();
                if (!keepRunning) {
                    break;
                }
                if (done == null) {
                    // The connection failed or was closed.
                    break;
                }
                int length = buffer.position();
                byte[] data = new byte[length];
                buffer.position(0);
                buffer.get(data, 0, length);
                buffer.clear();
                port.deliver(data, dataListener);
                request.queue(buffer, ProbeSettingsDialogFragment.READ_BUFFER_SIZE);
            }
        } catch (InterruptedException closed) {
            // stopReading
        }
        request.close();
    }
}
