package app.device;

import app.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.Future;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Wi-Fi receive worker (DeviceConnection.connectFuture). Whatever the connected channel delivers
 * goes to the session's parser, less the board's front-panel codes, which the connector's
 * PacketHandler takes out (PacketHandler.route). When the link drops, the connector is disconnected
 * and the frames still queued for the lost link are dropped; taskSenderSearching(0) then connects
 * again.
 */
public final class taskReceiver implements Runnable {
    public final ScoppyConnector connector;
    public final ConcurrentLinkedDeque<Object> queue;
    /** This worker's future, as DeviceConnection.onStart stored it. */
    private Future<?> own;

    public taskReceiver(ScoppyConnector connector, ConcurrentLinkedDeque<Object> queue) {
        this.connector = connector;
        this.queue = queue;
    }

    @Override
    public final void run() {
        ByteBuffer buffer = ByteBuffer.allocate(8192);
        try {
            while (!Thread.currentThread().isInterrupted() && isCurrent()) {
                SocketChannel channel = this.connector.getChannel();
                // Reads start once the connection is finished and the channel is blocking again.
                if (channel == null || !channel.isConnected() || !channel.isBlocking()) {
                    Thread.sleep(100L);
                    continue;
                }
                try {
                    buffer.clear();
                    int count = channel.read(buffer);
                    if (count < 0) {
                        Logger.log("a", "Connection closed by the device");
                        this.connector.disconnect();
                        this.queue.clear();
                    } else if (count > 0) {
                        byte[] data = new byte[count];
                        buffer.flip();
                        buffer.get(data);
                        byte[] frames = this.connector.getHost().route(channel, data);
                        if (frames.length > 0) {
                            this.connector.getHost().owner.receiveData(frames, 0, frames.length);
                        }
                    }
                } catch (IOException e) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    Logger.log("a", "Receive failed: " + e);
                    this.connector.disconnect();
                    this.queue.clear();
                }
            }
        } catch (InterruptedException e) {
            // cancelled by DeviceConnection.onRelease
        }
    }

    /**
     * False once DeviceConnection has dropped (onRelease) or replaced this worker's future. The
     * cancel's interrupt alone can be lost on the way: a quiet sleep in the parser clears it.
     */
    private boolean isCurrent() {
        synchronized (this.connector.channelLock) {
            Future<?> current = this.connector.connectFuture;
            if (this.own == null) {
                this.own = current;
            }
            return current != null && current == this.own;
        }
    }
}
