package app.device;

import app.util.Check;
import app.scope.ScopeBase;

// feeds incoming packets to the connection's command queue
public final class PacketHandler {
    public final DeviceConnection owner;

    public PacketHandler(DeviceConnection owner) {
        this.owner = owner;
    }

    public final void onBytes(byte[] buffer, int start, int length) {
        Check.requireParameter(buffer, "buffer");
        DeviceConnection taskServer = this.owner;
        ScopeBase scope = taskServer.context;

        try {
            // An empty buffer or a length under 3 is dropped; only buffer and start reach the
            // command queue.
            if(buffer.length == 0 || length < 3) {
                return;
            }
            taskServer.commandQueue.onData(buffer, start);
        } catch(Exception outer) {
            try {
                // The text is shown on the scope and stored on the connection. If that fails, only
                // the inner exception's text is shown.
                String msg = "oob: " + outer;
                if(outer.getMessage() == null) {
                    msg = msg + ": UNKNOWN CAUSE";
                }

                scope.showMessage(msg);
                taskServer.setMessage(msg);
            } catch(Exception inner) {
                scope.showMessage(inner.toString());
            }
        }
    }

    /** The link route() last read from: a new link starts between frames. */
    private java.nio.channels.SocketChannel link;
    /** Bytes of the current frame still to come, after its 2 size bytes. */
    private int frameLeft;
    /** Size bytes of the current frame's header still to come. */
    private int sizeBytes;
    private int frameSize;
    /** The front-panel code being received, and how many of its 3 bytes have come. */
    private final byte[] code = new byte[3];
    private int codeLength;

    /**
     * Takes the board's front-panel codes out of what link delivered, handing each to onBytes, and
     * returns the other bytes, for the parser. Between frames, a byte 205-239 starts a 3-byte code
     * (code, data length 1, signed value); a frame is 0xFF, its 2-byte size (counted from the
     * 0xFF), then the rest.
     */
    public final synchronized byte[] route(java.nio.channels.SocketChannel link, byte[] data) {
        if (link != this.link) {
            this.link = link;
            frameLeft = 0;
            sizeBytes = 0;
            codeLength = 0;
        }
        byte[] frames = new byte[data.length];
        int count = 0;
        for (byte b : data) {
            int value = b & 255;
            if (codeLength > 0) {
                code[codeLength++] = b;
                if (codeLength == code.length) {
                    codeLength = 0;
                    onBytes(code.clone(), 0, code.length);
                }
                continue;
            }
            if (frameLeft > 0) {
                frameLeft--;
            } else if (sizeBytes > 0) {
                frameSize = (frameSize << 8) | value;
                if (--sizeBytes == 0) {
                    frameLeft = Math.max(0, frameSize - 3);
                }
            } else if (value == 255) {
                sizeBytes = 2;
                frameSize = 0;
            } else if (value >= 205 && value <= 239) {
                code[0] = b;
                codeLength = 1;
                continue;
            }
            frames[count++] = b;
        }
        return count == frames.length ? frames : java.util.Arrays.copyOf(frames, count);
    }
}
