/*
 * Holds the trigger settings: level, position, edge and an enabled flag, plus a bounds rectangle
 * that starts empty. Each setter writes its field under the object's lock, then raises the marker,
 * grid and sequence flags and a shared helper flag. After that it posts itself to its own event
 * queue so the change is picked up. adjustLevel moves the level by a step derived from the channel
 * scale and clamps the result to the channel's bounds.
 */
package app.channel;

import app.common.Pair;
import app.device.InputChannel;
import app.device.SharedHelper;
import app.session.EventQueue;

import android.graphics.RectF;

public final class TriggerState extends EventQueue {

    public final RectF bounds;
    public boolean enabled;
    public float level;
    public int position;
    public TriggerEdge edge;

    public TriggerState(int position, float level) {
        super();
        this.bounds = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
        this.position = position;
        this.level = level;
        this.edge = TriggerEdge.RISING_EDGE;
    }

    public final void setLevel(float value) {
        // Only the field write is locked; the flag updates and the post happen outside the
        // monitor.
        synchronized (this) {
            this.level = value;
        }
        RenderFlags.INSTANCE.setMarkersVisible(true);
        RenderFlags.INSTANCE.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        post(this);
    }

    public final void setPosition(int value) {
        synchronized (this) {
            this.position = value;
        }
        RenderFlags.INSTANCE.setMarkersVisible(true);
        RenderFlags.INSTANCE.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        post(this);
    }

    public final void setEdge(TriggerEdge value) {
        synchronized (this) {
            this.edge = value;
        }

        RenderFlags.INSTANCE.setMarkersVisible(true);
        RenderFlags.INSTANCE.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        post(this);
    }

    public final synchronized int getPosition() {
        return this.position;
    }

    public final synchronized TriggerEdge getEdge() {
        return this.edge;
    }

    public final synchronized float getLevel() {
        return this.level;
    }

    public final Pair adjustLevel(InputChannel channel, int direction) {
        float min = SharedHelper.getLowerBound(channel);
        float max = SharedHelper.getUpperBound(channel);
        // Example: a scale of 2,000,000 with direction 1 gives 2,000,000 / 20 / 1,000,000 = 0.1,
        // and direction -2 gives -0.2; direction scales the step and sets its sign.
        float step = channel.ch.getScale() / 20 / 1000000.0F * (float)direction;
        float newTriggerLevel = step + this.level;
        // Lowering clamps at min and raising clamps at max; direction 0 takes the max branch,
        // which leaves the level unchanged unless it already exceeds max.
        this.setLevel(direction < 0 ? Math.max(newTriggerLevel, min) : Math.min(newTriggerLevel, max));
        // Returns the bounds used for clamping so the caller can reuse them.
        return new Pair(min, max);
    }
}
