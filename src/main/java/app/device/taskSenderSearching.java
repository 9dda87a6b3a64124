package app.device;

import app.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Future;

/**
 * The two Wi-Fi send-side workers of DeviceConnection. Mode 0 (discoverFuture) searches: while the
 * channel is not connected it resolves the device and connects (ScoppyConnector.connect reports
 * the progress), waiting a second after each failure. Mode 1 (pollFuture) sends: while the channel
 * is connected it writes the queued frames in order, and what is left once it is released.
 */
public final class taskSenderSearching implements Runnable {
    public final ScoppyConnector connector;
    /** This worker's future, as DeviceConnection.onStart stored it. */
    private Future<?> own;
    public final int mode;

    public taskSenderSearching(ScoppyConnector connector, int mode) {
        this.connector = connector;
        this.mode = mode;
    }

    @Override
    public final void run() {
        try {
            while (!Thread.currentThread().isInterrupted() && isCurrent()) {
                if (this.mode == 0) {
                    search();
                } else {
                    send();
                }
            }
        } catch (InterruptedException e) {
            // cancelled by DeviceConnection.onRelease
        }
        // Released with the link up (Stop): what is queued still goes out, such as the status frame
        // that stops the board. Mode 2 (DeviceConnection.onData while no sender runs) only does this.
        if (this.mode != 0) {
            Thread.interrupted();
            try {
                while (send(connector.getChannel())) {
                }
            } catch (IOException e) {
                Logger.log("a", "Send failed: " + e);
            }
        }
    }

    private void search() throws InterruptedException {
        ScoppyConnector connector = this.connector;
        SocketChannel channel = connector.getChannel();
        if (channel != null && channel.isConnected()) {
            Thread.sleep(500L);
            return;
        }
        try {
            connector.connect();
        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            connector.reportStatus(e.getMessage());
            // A channel whose connect failed can't be used again, and the address is looked up
            // again in case the device has moved.
            connector.disconnect();
            connector.resolvedAddress = null;
            Thread.sleep(1000L);
        }
    }

    private void send() throws InterruptedException {
        ScoppyConnector connector = this.connector;
        SocketChannel channel = connector.getChannel();
        if (channel == null || !channel.isConnected()) {
            Thread.sleep(100L);
            return;
        }
        try {
            if (!send(channel)) {
                Thread.sleep(10L);
            }
        } catch (IOException e) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            Logger.log("a", "Send failed: " + e);
            connector.disconnect();
        }
    }

    /** Writes the next queued frame, if any; taken and written under one lock, so frames keep their order. */
    private boolean send(SocketChannel channel) throws IOException {
        synchronized (this.connector.messageQueue) {
            Object frame = channel == null || !channel.isConnected() ? null : this.connector.messageQueue.poll();
            if (frame == null) {
                return false;
            }
            // The receiver keeps the channel non-blocking for its selector: a write may take part.
            ByteBuffer buffer = ByteBuffer.wrap((byte[]) frame);
            while (buffer.hasRemaining()) {
                channel.write(buffer);
            }
            return true;
        }
    }

    /**
     * False once DeviceConnection has dropped (onRelease) or replaced this worker's future. The
     * cancel's interrupt alone can be lost on the way: a quiet sleep in the parser clears it.
     */
    private boolean isCurrent() {
        synchronized (this.connector.channelLock) {
            Future<?> current = this.mode == 0 ? this.connector.discoverFuture : this.connector.pollFuture;
            if (this.own == null) {
                this.own = current;
            }
            return current != null && current == this.own;
        }
    }
}
