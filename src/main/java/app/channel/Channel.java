/*
 * Holds the settings of one scope channel, indexed 0 to 13, and announces changes to them. Getters
 * and setters share the instance lock. Setters write the field inside the lock and do their
 * follow-up work after releasing it. The visibility, enabled, mode, group, scale and offset
 * setters raise flags on the shared RenderFlags and related singletons. Except for setEnabled,
 * they then post an event code on the channel's own EventQueue with the channel as source: 1 for
 * visibility, 2 for scale, 3 for offset, 5 for mode or group. Labels come from the index through
 * ChannelId's ranges in updateLabels.
 */
package app.channel;

import app.billing.AppContextProvider;
import app.device.DeviceInfo;
import app.device.SharedHelper;
import app.expr.ExprNode;
import app.expr.ExprType;
import app.expr.MathExpressionSet;
import app.scope.TimeUtils;
import app.session.EventQueue;
import app.util.Check;

import android.graphics.Color;
import android.graphics.RectF;

import java.util.List;
import java.util.concurrent.ConcurrentSkipListSet;

public final class Channel extends EventQueue {
    public static final float[] COLOR_GREEN = {
            0.63671875f, 0.76953125f, 0.22265625f, 1.0f
    };
    public static final float[] COLOR_YELLOW = {
            1.0f, 0.8666667f, 0.0f, 1.0f
    };
    public static final float[] COLOR_CYAN = {
            0.0f, 0.84705883f, 0.84705883f, 1.0f
    };
    public static final float[] COLOR_GRAY = {
            0.76953125f, 0.76953125f, 0.76953125f, 1.0f
    };
    public static final float[] COLOR_ORANGE = {
        1.0f, 0.64705884f, 0.0f, 1.0f
    };

    public final EventQueue baseState;
    public final RectF bounds;
    public String longName;
    public final int channelIndex;
    /**
     * Read by the constructor as red, green, blue, alpha at indexes 0 to 3; the array is stored by
     * reference, not copied.
     */
    public final float[] color;
    public final int colorArgb;
    public final int kind;
    public String shortName;
    public boolean visible;
    /**
     * Reused by collectAnalogChannels, which clears and refills it on every call, so anyone
     * holding the returned set sees each rebuild.
     */
    public final ConcurrentSkipListSet activeChannels;
    public float maxValue;
    public float minValue;
    public final TypeStateMap options;
    public int selectedIndex;
    public long timestamp;
    public final RangeTable type;
    public final ProbeScale owner;
    public int activeLevel;
    /**
     * Scale in millionths: getScaledValue divides it by 1,000,000, and getOffsetPercent multiplies
     * it by offset/100.
     */
    public int rawValue;
    /**
     * Kept within -1600..1600 by setOffset.
     */
    public int offset;
    public boolean enabled;
    public float ratio;
    public boolean labelVisible;
    public MathExpressionSet config;
    public int group;
    public int mode;
    // Set when the math channel's samples must be computed again; EvalContext reads and clears it.
    public boolean dirty;

    /**
     * Stores the arguments, derives colorArgb, sets defaults and then builds the labels. A num
     * outside 0..13 throws IllegalStateException after the fields are assigned but before
     * updateLabels runs, so no instance is returned.
     */
    public Channel(
            final int num,
            final int type,
            final boolean visible,
            final RangeTable table,
            final int initialRawValue,
            final float[] color,
            final TypeStateMap options,
            final DeviceInfo deviceInfo,
            final MathExpressionSet config,
            final ProbeScale context
    ) {
        this.channelIndex = num;
        this.kind = type;
        this.type = table;
        this.activeLevel = 0;
        this.color = color;
        this.options = options;
        this.config = config;
        this.owner = context;
        this.bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        // Each component is scaled to 0..255 and truncated, so 1.0f gives 255 and 0.5f gives 127;
        // color[3] becomes the alpha byte.
        this.colorArgb = Color.argb(
                (int) (color[3] * 255f),
                (int) (color[0] * 255f),
                (int) (color[1] * 255f),
                (int) (color[2] * 255f)
        );
        // Math channels (ids 4 and 5) start disabled; analog and digital channels start enabled.
        this.enabled = !ChannelId.isMath(num);
        this.visible = visible;
        this.rawValue = initialRawValue;
        this.offset = 0;
        this.baseState = new EventQueue();
        // NaN marks the bounds as not yet known; any comparison with NaN is false, so a plain
        // min/max test never trips on them.
        this.minValue = Float.NaN;
        this.maxValue = Float.NaN;
        final int defaultMode = TimeUtils.DEFAULT_MODE;
        this.timestamp = 0L;
        this.ratio = -1.0f;
        this.group = -1;
        // Placeholders only: updateLabels always replaces both, because every prefix it adds is
        // non-empty.
        this.shortName = String.valueOf(num);
        this.longName = String.valueOf(num);
        this.labelVisible = true;
        if (num < 0 || num >= 14) {
            throw new IllegalStateException();
        }
        this.updateLabels(deviceInfo);
        this.activeChannels = new ConcurrentSkipListSet();
    }

    public final synchronized MathExpressionSet getConfig() {
        return this.config;
    }

    public final synchronized float getMaxValue() {
        return this.maxValue;
    }

    public final synchronized int getScale() {
        return this.rawValue;
    }

    public final synchronized float getMinValue() {
        return this.minValue;
    }

    public final synchronized String getShortName() {
        return this.shortName;
    }

    public final synchronized boolean isVisible() {
        return this.visible;
    }

    public final synchronized String getLongName() {
        return this.longName;
    }

    public final synchronized int getSelectedIndex() {
        return this.selectedIndex;
    }

    /**
     * Rebuilds the shared set from config's expr2, expr4 and expr6. CHANNEL_ANALOG1 adds 0,
     * CHANNEL_ANALOG2 adds 1, and other types add nothing. Duplicates collapse, so three ANALOG1
     * expressions yield {0}. A null config or expression throws NullPointerException.
     */
    public final synchronized ConcurrentSkipListSet collectAnalogChannels() {
        this.activeChannels.clear();
        final ExprNode[] exprs = new ExprNode[]{
                this.config.expr2, this.config.expr4, this.config.expr6
        };
        for (final ExprNode expr : java.util.Arrays.asList(exprs)) {
            if (expr.type == ExprType.CHANNEL_ANALOG1) {
                this.activeChannels.add(0);
            } else if (expr.type == ExprType.CHANNEL_ANALOG2) {
                this.activeChannels.add(1);
            }
        }
        return this.activeChannels;
    }

    public final synchronized int getGroup() {
        return this.group;
    }

    /**
     * Example: rawValue 2,500,000 gives 2.5f.
     */
    public final float getScaledValue() {
        return (float) this.rawValue / 1000000f;
    }

    public final synchronized long getTimestamp() {
        return this.timestamp;
    }

    public final synchronized int getOffset() {
        return this.offset;
    }

    /**
     * Reads offset as hundredths of the scale and truncates the result. Offset 50 with rawValue
     * 2,000,000 gives 1,000,000; offset -1600 gives -16 times the scale.
     */
    public final int getOffsetPercent() {
        return (int) (
                ((float) this.offset / 100f) * (float) this.rawValue
        );
    }

    public final synchronized void setActiveLevel(final int value) {
        this.activeLevel = value;
    }

    /**
     * Disabling a visible channel also hides it through setVisible, which posts event 1. The flags
     * below are raised on every call, whether or not the value changed.
     */
    public final void setEnabled(final boolean value) {
        synchronized (this) {
            this.enabled = value;
        }
        if (!value && this.visible) {
            this.setVisible(false);
        }
        RenderFlags.INSTANCE.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        RenderFlags.INSTANCE.setWaveVisible(true);
        RenderFlags.INSTANCE.setMarkersVisible(true);
    }

    /**
     * Raises the flags and posts event 1 on every call, even when the value is unchanged.
     */
    public final void setVisible(final boolean visible) {
        synchronized (this) {
            this.visible = visible;
        }
        RenderFlags.INSTANCE.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        RenderFlags.INSTANCE.setWaveVisible(true);
        RenderFlags.INSTANCE.setMarkersVisible(true);
        this.post(1, this);
    }

    public final synchronized void setSelectedIndex(final int value) {
        this.selectedIndex = value;
    }

    /**
     * The compare and assign happen together under the lock, so concurrent calls with the same new
     * mode notify only once. The flags and event 5 follow outside the lock.
     */
    public final void setMode(final int mode) {
        boolean changed = false;
        synchronized (this) {
            if (this.mode != mode) {
                this.mode = mode;
                changed = true;
            }
        }
        if (changed) {
            RenderFlags.INSTANCE.setGridVisible(true);
            AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
            SharedHelper.instanceSeven.setFeatureO(true);
            RenderFlags.INSTANCE.setWaveVisible(true);
            RenderFlags.INSTANCE.setMarkersVisible(true);
            this.post(5, this);
        }
    }

    public final synchronized void setConfig(final MathExpressionSet config) {
        this.config = config;
    }

    public final synchronized void setLabelVisible(final boolean value) {
        this.labelVisible = value;
    }

    /**
     * Only a different value triggers the flags and event 2. This setter sets
     * RenderFlags.refreshPending and AcquisitionFlags.streamEnabled directly instead of calling
     * the setters the others use.
     */
    public final void setScale(final int value) {
        if (value != this.rawValue) {
            synchronized (this) {
                this.rawValue = value;
            }
            RenderFlags.INSTANCE.setMarkersVisible(true);
            RenderFlags.INSTANCE.setWaveVisible(true);
            RenderFlags.refreshPending = true;
            AcquisitionFlags.streamEnabled = true;
            this.post(2, this);
        }
    }

    /**
     * Same pattern as setMode, and it also posts event 5, so listeners cannot tell a group change
     * from a mode change by the code alone.
     */
    public final void setGroup(final int group) {
        boolean changed = false;
        synchronized (this) {
            if (this.group != group) {
                this.group = group;
                changed = true;
            }
        }
        if (changed) {
            RenderFlags.INSTANCE.setGridVisible(true);
            AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
            SharedHelper.instanceSeven.setFeatureO(true);
            RenderFlags.INSTANCE.setWaveVisible(true);
            RenderFlags.INSTANCE.setMarkersVisible(true);
            this.post(5, this);
        }
    }

    /**
     * Clamps to -1600..1600, so 2000 stores 1600. The change test uses the unclamped value, so
     * passing 2000 while the offset is already 1600 still posts event 3.
     */
    public final void setOffset(final int value) {
        if (value != this.offset) {
            synchronized (this) {
                this.offset = Math.max(Math.min(value, 1600), -1600);
            }
            RenderFlags.INSTANCE.setMarkersVisible(true);
            RenderFlags.INSTANCE.setWaveVisible(true);
            RenderFlags.refreshPending = true;
            this.post(3, this);
        }
    }

    /**
     * Builds both labels from the index and returns true if either changed. Digital channels get
     * the prefix D when boardType is 13, otherwise GPIO. Math index 4 becomes MA1/Math1 and 5
     * becomes MA2/Math2. Analog index 0 becomes CH1/Channel1.
     */
    public final boolean updateLabels(final DeviceInfo deviceInfo) {
        boolean changed = false;
        final String prefix;
        int number = this.channelIndex;
        final String short_prefix;
        if (ChannelId.isDigital(number)) {
            // digital channels are numbered from zero
            final String pfx = deviceInfo.boardType == 13 ? "D" : "GPIO";
            if (Check.equal(pfx, "D")) {
                // With the D prefix, index 6 becomes D0 and 13 becomes D7; GPIO labels keep the
                // raw index, so index 6 gives GPIO6.
                number -= 6;
            }
            short_prefix = pfx;
            prefix = pfx;
        } else if (ChannelId.isMath(number)) {
            short_prefix = "MA";
            number = number - 4 + 1;
            prefix = "Math";
        } else {
            short_prefix = "CH";
            number = number + 1;
            prefix = "Channel";
        }
        final String new_short = short_prefix + number;
        if (!Check.equal(this.shortName, new_short)) {
            this.shortName = new_short;
            changed = true;
        }
        final String new_long = prefix + number;
        if (!Check.equal(this.longName, new_long)) {
            this.longName = new_long;
            changed = true;
        }
        return changed;
    }

    public final synchronized int getActiveLevel() {
        return this.activeLevel;
    }

    public final synchronized boolean isEnabled() {
        return this.enabled;
    }

    public final synchronized float getRatio() {
        return this.ratio;
    }

    public final synchronized void setDirty(final boolean value) {
        this.dirty = value;
    }
}
