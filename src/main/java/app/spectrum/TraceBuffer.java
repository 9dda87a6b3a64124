/*
 * Keeps a 14-slot copy of the latest per-point samples, peak levels and channel traces from a
 * render state. Under the buffer's lock, update copies the two counts and then replaces each slot
 * only when the incoming entry differs. Once the lock is released, it posts the buffer on its own
 * notifier.
 */
package app.spectrum;

import app.device.InputChannel;

import app.render.RenderState;

import app.session.EventQueue;

import app.scope.FloatFrequency;

import app.channel.Channel;
import app.channel.ChannelId;

import app.util.Check;

public final class TraceBuffer {
    /**
     * levels start at Float.MIN_VALUE, the smallest positive float, and samples start at a
     * FloatFrequency of -1. Any incoming value other than these is stored on first update.
     */
    public final Float[] levels;
    public final EventQueue notifier;
    public final FloatFrequency[] samples;
    public final InputChannel[] traces;
    /**
     * channelCount copies RenderState.scale; pointCount is the number of slots update walks.
     */
    public int channelCount;
    public int pointCount;

    public TraceBuffer() {
        this.traces = new InputChannel[14];
        FloatFrequency[] sampleArray = new FloatFrequency[14];
        for (int i = 0; i < 14; i++) {
            sampleArray[i] = new FloatFrequency(-1.0f);
        }
        this.samples = sampleArray;
        Float[] levelArray = new Float[14];
        for (int i = 0; i < 14; i++) {
            levelArray[i] = Float.MIN_VALUE;
        }
        this.levels = levelArray;
        this.notifier = new EventQueue();
    }

    public final void update(RenderState state) {
        boolean unchanged;
        InputChannel trace;
        Channel traceChannel;
        ChannelId oldId;
        ChannelId newId;
        synchronized (this) {
            // pointCount must not exceed the 14 slots, or the loop indexes past the arrays and
            // throws.
            int pointCount = state.pointCount;
            if (this.pointCount != pointCount) {
                this.pointCount = pointCount;
            }
            int channelCount = state.scale;
            if (this.channelCount != channelCount) {
                this.channelCount = channelCount;
            }
            for (int i = 0; i < pointCount; i++) {
                FloatFrequency sample = state.fitResults[i];
                // A null sample or level leaves the stored one in place.
                if (sample != null) {
                    if (!Check.areEqual(this.samples[i].value, sample.value)) {
                        this.samples[i] = sample;
                    }
                }
                Float level = state.peaks[i];
                if (level != null) {
                    unchanged = this.levels[i].floatValue() == level.floatValue();
                } else {
                    unchanged = true;
                }
                if (!unchanged) {
                    this.levels[i] = level;
                }
                // Traces are compared by the channelIndex of their channel, with null standing for
                // a missing trace or channel. A new object on the same channel is not stored,
                // while a change to or from null stores the incoming entry.
                trace = this.traces[i];
                if (trace == null || (traceChannel = trace.ch) == null) {
                    oldId = null;
                } else {
                    oldId = new ChannelId(traceChannel.channelIndex);
                }
                trace = state.channelPoints[i];
                if (trace == null || (traceChannel = trace.ch) == null) {
                    newId = null;
                } else {
                    newId = new ChannelId(traceChannel.channelIndex);
                }
                if (!Check.areEqual(oldId, newId)) {
                    this.traces[i] = state.channelPoints[i];
                }
            }
        }
        // Posts on every call, even when no slot changed.
        this.notifier.post(this);
    }
}
