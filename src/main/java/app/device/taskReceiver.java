package app.device;

import app.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * Wi-Fi receive worker (DeviceConnection.connectFuture). Whatever the connected channel delivers
 * goes to the session's parser. When the link drops, the connector is disconnected and the frames
 * still queued for the lost link are dropped; taskSenderSearching(0) then connects again.
 */
public final class taskReceiver implements Runnable {
    public final ScoppyConnector connector;
    public final ConcurrentLinkedDeque<Object> queue;

    public taskReceiver(ScoppyConnector connector, ConcurrentLinkedDeque<Object> queue) {
        this.connector = connector;
        this.queue = queue;
    }

    @Override
    public final void run() {
        ByteBuffer buffer = ByteBuffer.allocate(8192);
        try {
            while (!Thread.currentThread().isInterrupted()) {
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
                        this.connector.getHost().owner.receiveData(data, 0, count);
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
}
