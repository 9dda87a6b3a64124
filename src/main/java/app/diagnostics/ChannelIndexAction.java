/*
 * Wraps a fixed index, a Channel and an InputBase as a no-argument Kotlin function. Invoking it
 * assigns a group number derived from the index to the channel, then passes the channel to the
 * handler's onChannelChanged. The fields are set once in the constructor and never change, so
 * repeated invocations repeat the same assignment.
 */
package app.diagnostics;

import app.channel.Channel;
import kotlin.Unit;
import app.device.InputBase;
import kotlin.jvm.functions.Function0;
import app.task.LambdaBase;

/** Sets the channel's group from {@code index} and notifies the handler. */
public final class ChannelIndexAction extends LambdaBase implements Function0 {
    public final Channel channel;
    public final InputBase handler;
    /**
     * Selects the group that applyIndex writes; any value outside 0 to 7 falls to the default
     * case.
     */
    public final int index;

    public ChannelIndexAction(int index, Channel channel, InputBase handler) {
        super(0);
        this.index = index;
        this.channel = channel;
        this.handler = handler;
    }

    /**
     * Every index goes to applyIndex and returns Unit.INSTANCE. The switch selects nothing
     * beyond that.
     */
    @Override
    public Object invoke() {
        Unit result = Unit.INSTANCE;
        switch (this.index) {
            case 0:
                applyIndex();
                return result;
            case 1:
                applyIndex();
                return result;
            case 2:
                applyIndex();
                return result;
            case 3:
                applyIndex();
                return result;
            case 4:
                applyIndex();
                return result;
            case 5:
                applyIndex();
                return result;
            case 6:
                applyIndex();
                return result;
            case 7:
                applyIndex();
                return result;
            default:
                applyIndex();
                return result;
        }
    }

    /**
     * Maps index k in 1 to 7 to group k-1, index 0 to group -1, and every other index (negative,
     * or 8 and above) to group 7. For example, index 3 sets group 2 and index 12 sets group 7. The
     * group is always set before onChannelChanged is called, so the handler receives the channel
     * with its new group already applied.
     */
    public final void applyIndex() {
        switch (this.index) {
            case 0:
                this.channel.setGroup(-1);
                this.handler.onChannelChanged(this.channel);
                return;
            case 1:
                this.channel.setGroup(0);
                this.handler.onChannelChanged(this.channel);
                return;
            case 2:
                this.channel.setGroup(1);
                this.handler.onChannelChanged(this.channel);
                return;
            case 3:
                this.channel.setGroup(2);
                this.handler.onChannelChanged(this.channel);
                return;
            case 4:
                this.channel.setGroup(3);
                this.handler.onChannelChanged(this.channel);
                return;
            case 5:
                this.channel.setGroup(4);
                this.handler.onChannelChanged(this.channel);
                return;
            case 6:
                this.channel.setGroup(5);
                this.handler.onChannelChanged(this.channel);
                return;
            case 7:
                this.channel.setGroup(6);
                this.handler.onChannelChanged(this.channel);
                return;
            default:
                this.channel.setGroup(7);
                this.handler.onChannelChanged(this.channel);
                return;
        }
    }
}
