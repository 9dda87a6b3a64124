/*
 * Deferred channel change that the channel sliders pass to postSafely. Kind 0 turns the value into
 * an offset and any other kind turns it into a scale; invoke runs apply and returns Unit for every
 * kind.
 */
package app.diagnostics;

import kotlin.jvm.functions.Function0;
import app.channel.Channel;
import kotlin.Unit;
import app.task.LambdaBase;

public final class ChannelTask extends LambdaBase implements Function0 {
    public final int kind;
    public final Channel channel;
    public final float value;

    public ChannelTask(Channel channel, float value, int kind) {
        super(0);
        this.kind = kind;
        this.channel = channel;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        Unit done = Unit.INSTANCE;
        switch (kind) {
            case 0:
                apply();
                return done;
            default:
                apply();
                return done;
        }
    }

    // Kind 0 sets the offset as a percentage of full scale, any other kind sets the scale.
    public final void apply() {
        int kind = this.kind;
        Channel channel = this.channel;
        float value = this.value;
        switch (kind) {
            case 0:
                // The offset is the value as a percentage of the channel's scaled value,
                // truncated: 0.5 with a scaled value of 2 gives 25.
                channel.setOffset((int) (value * 100 / channel.getScaledValue()));
                return;
            default:
                // Volts become millionths of a volt, matching the division in ChannelBadge, so 0.5
                // becomes 500000.
                channel.setScale((int) (value * 1000000L));
                return;
        }
    }
}
