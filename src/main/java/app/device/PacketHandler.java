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
}
