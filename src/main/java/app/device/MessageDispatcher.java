/*
 * Turns raw out-of-band control bytes into queued work. At construction it looks up the channel
 * manager and scope controller for the context. onData parses a three-byte message into a
 * MessageTask posted through SharedHelper. dropSelection is what that task runs for message type
 * 222.
 */
package app.device;

import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.util.Check;
import app.scope.ScopeBase;
import app.scope.ScopeController;

public final class MessageDispatcher {
    public final InputController channelManager;
    public final ScopeController scoppy;

    public MessageDispatcher(ScopeBase scoppyCtx) {
        Check.checkParameter(scoppyCtx, "scoppyCtx");
        InputController inst = InputController.uiPoster.getCalibration(scoppyCtx);
        this.channelManager = inst;
        ScopeController inst2 = ScopeController.companion.getScoppy(scoppyCtx);
        this.scoppy = inst2;
    }

    // Reads message type, data length and a signed data byte starting at i, and queues the message.
    public final void onData(byte[] buffer, int i) {

        // The caller must ensure that i, i + 1 and i + 2 are inside the buffer; otherwise the
        // reads throw ArrayIndexOutOfBoundsException before anything is queued.
        Check.checkParameter(buffer, "data");
        // Type and length are masked to unsigned 0..255, but data keeps its sign so it can step in
        // either direction. For example, bytes 0xCD, 0x01, 0xFE give msgType 205, numDataBytes 1
        // and data -2.
        int msgType = buffer[i++] & 255;
        int numDataBytes = buffer[i++] & 255;
        int data = buffer[i++];

        SharedHelper.postSafely(new MessageTask(this, msgType, numDataBytes, data));
    }

    public final void dropSelection(int bitcount) {

        // Only a positive count acts, and any positive count makes the same single step: 3 behaves
        // like 1.
        if (bitcount <= 0) {
            return;
        }
        InputController manager = this.channelManager;

        // Reading the current range and its successor under the manager's lock keeps the pair
        // consistent. If there is no current range or no next range, nothing is stored.
        synchronized(manager) {

            ChannelId cid = manager.getCurrentRangeId();
            if (cid != null) {
                Channel range = manager.getNextRange(cid.value);

                if (range != null) {
                    int t = manager.getCurrentType();
                    manager.storeSelection(t, range.channelIndex);
                }
            }
        }
    }
}
