/*
 * Leaf that returns the scaled current sample of one input channel from the evaluation context;
 * the argument n plays no part.
 */
package app.expr;

import app.device.InputChannel;
import app.util.Check;

public final class ChannelExpr extends LeafExpr {
    public final int channelIndex;

    @Override
    public final float evaluate(EvalContext dataSource, int n) {
        Check.checkNotNullParameter(dataSource, "dataSource");
        // channelIndex must lie inside channels or the array access throws; an empty slot
        // evaluates to 0.0.
        InputChannel channel = dataSource.channels[this.channelIndex];
        return channel != null ? channel.scaleToValue(channel.getSample(dataSource.sampleIndex, dataSource.channelsLock)) : 0.0f;
    }

    public ChannelExpr(ExprType type, int channelIndex) {
        super(type);
        this.channelIndex = channelIndex;
    }

}
