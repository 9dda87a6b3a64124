package app.expr;

import app.device.Channel;
import app.device.SharedHelper;
import channels.ChannelSettings;
import app.util.Check;

/**
 * Holds the channels, lock and current sample index that ChannelExpr reads during one evaluation.
 */
public final class EvalContext {
    public Channel[] channels;
    public SharedHelper channelsLock;
    public int sampleIndex;

    public final void evaluateInto(Channel[] channelArray, Channel channel, int sampleCount, SharedHelper sharedHelper) {
        ChannelSettings settings = channel.channel;
        boolean dirty;
        synchronized (settings) {
            dirty = settings.dirty;
        }
        // Samples are only recomputed when the settings were flagged as changed.
        if (!dirty) {
            return;
        }
        settings.setDirty(false);
        this.channels = channelArray;
        this.channelsLock = sharedHelper;
        Expression expression = settings.getConfig().buildExpression();
        Check.checkNotNullParameter(sharedHelper, "channelsLock");
        float[] fArray = channel.samples;
        if (sampleCount > fArray.length) {
            channel.setSampleCount(sampleCount, sharedHelper);
        }
        // Every sample index is evaluated separately, always with n 0.
        for (int i = 0; i < sampleCount; ++i) {
            this.sampleIndex = i;
            fArray[i] = expression.evaluate(this, 0);
        }
    }

    public EvalContext() {
        super();
        // No channels until evaluateInto installs the caller's array.
        Channel[] channelArray = new Channel[0];
        this.channels = channelArray;
        this.channelsLock = new SharedHelper();
    }

}
