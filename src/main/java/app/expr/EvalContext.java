/*
 * Recomputes a channel's sample buffer from its math settings. It also holds the state that
 * expression nodes read while evaluating: the channels, the lock passed to sample reads and the
 * current sample index. evaluateInto sets these fields before evaluating, because ChannelExpr
 * reads them on every call.
 */
package app.expr;

import app.device.InputChannel;
import app.device.SharedHelper;
import app.channel.Channel;
import app.util.Check;

public final class EvalContext {
    public InputChannel[] channels;
    public SharedHelper channelsLock;
    public int sampleIndex;

    public final void evaluateInto(InputChannel[] channelArray, InputChannel channel, int sampleCount, SharedHelper sharedHelper) {
        Channel settings = channel.ch;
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
        // The array is read again after growing, because setSampleCount may give the channel a new
        // array. With sampleCount 0 the loop writes nothing.
        if (sampleCount > fArray.length) {
            channel.setSampleCount(sampleCount, sharedHelper);
            fArray = channel.samples;
        }
        for (int i = 0; i < sampleCount; ++i) {
            // The index has to be set before evaluate, since channel leaves read sample i through
            // it.
            this.sampleIndex = i;
            fArray[i] = expression.evaluate(this, 0);
        }
    }

    /**
     * Starts with no channels and a fresh lock, so the fields are never null before the first
     * evaluateInto.
     */
    public EvalContext() {
        super();
        InputChannel[] channelArray = new InputChannel[0];
        this.channels = channelArray;
        this.channelsLock = new SharedHelper();
    }

}
