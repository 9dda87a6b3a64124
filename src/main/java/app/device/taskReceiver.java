package app.device;

import app.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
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
        SocketChannel registered = null;
        // Data is awaited in a selector: the cancel's interrupt (Stop) ends that wait and leaves
        // the channel open, where it would close a channel blocked in read. The link outlives Stop.
        try (Selector selector = Selector.open()) {
            while (!Thread.currentThread().isInterrupted() && isCurrent()) {
                SocketChannel channel = this.connector.getChannel();
                // Reads start once the connection is finished and the channel is blocking again;
                // this receiver then makes it non-blocking for its selector.
                if (channel == null || !channel.isConnected() || channel != registered && !channel.isBlocking()) {
                    Thread.sleep(100L);
                    continue;
                }
                try {
                    if (channel != registered) {
                        channel.configureBlocking(false).register(selector, SelectionKey.OP_READ);
                        registered = channel;
                    }
                    int ready = selector.select();
                    selector.selectedKeys().clear();
                    if (ready == 0 || !isCurrent()) {
                        continue;
                    }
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
        } catch (InterruptedException | IOException e) {
            // cancelled by DeviceConnection.onRelease
        } finally {
            // The selector is closed: the next receiver finds the channel as connect() left it.
            try {
                if (registered != null && registered.isOpen()) {
                    registered.configureBlocking(true);
                }
            } catch (IOException ignored) {
            }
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
