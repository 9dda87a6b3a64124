/*
 * Holds the settings of a spectrum view: its source channel, displayed range, offset, unit and
 * scale type, plus per-division and level values for three scales. Single-field setters only
 * assign under the object's lock. setChannel, setRange, setLevel and setPerDiv, and
 * setOffsetAndUnit when something changed, also call refresh. refresh posts this object on its own
 * queue, sets flags on a shared helper and, while the scope device is active, posts event 1 to it.
 * Per-division and level values start as NaN and are filled on demand from the calibration range
 * chosen by mode and channel. Every range edit computes new bounds under the lock and stores them
 * through setRange.
 */
package app.spectrum;

import app.device.SharedHelper;

import java.util.Iterator;
import java.util.List;

import app.session.EventQueue;

import app.scope.ScopeController;

import app.channel.Channel;
import app.channel.InputController;

import app.util.Check;

public final class SpectrumSettings extends EventQueue {
    /**
     * UNIT_NAMES order dBm, dBmV, V matches scale types 0, 1 and 2 as used by getPerDiv and
     * getLevel.
     */
    public static final String[] UNIT_NAMES;
    public static final String[] WINDOW_NAMES;
    /**
     * Matched against Channel.channelIndex whenever mode is not 2.
     */
    public int channel;
    public final TraceBuffer traceBuffer;
    /**
     * Mode 2 makes the lookups take the first visible range instead of matching channel;
     * setChannel resets it to 0.
     */
    public int mode;
    public float rangeMax;
    public float rangeMin;
    /**
     * Computed once at class load: RMS_FACTOR is about 0.7071, UNITY_GAIN is exactly 1 and
     * HALF_POWER_GAIN is about 0.5.
     */
    public static final float RMS_FACTOR = 1.0f / ((float) Math.sqrt(2.0d));
    public static final float UNITY_GAIN = (float) Math.pow(10.0d, 0.0f);
    public static final float HALF_POWER_GAIN = (float) Math.pow(10.0d, -0.301f);
    public static final float GAIN_C = (float) Math.pow(10.0d, -0.26749998f);
    public static final float GAIN_D = (float) Math.pow(10.0d, -0.3765f);
    public float offset = 0.0f;
    public int unit = 0;
    public int scaleType = 0;
    /**
     * NaN marks a value as not yet computed. Each scale caches its own per-division and level
     * pair, which getPerDiv and getLevel fill on demand.
     */
    public float voltPerDiv = Float.NaN;
    public float dbmvPerDiv = Float.NaN;
    public float dbmPerDiv = Float.NaN;
    public float voltLevel = Float.NaN;
    public float dbmvLevel = Float.NaN;
    public float dbmLevel = Float.NaN;
    public int sampleCount = 0;
    public boolean enabled = false;
    public final ScopeController scope;

    static {
        WINDOW_NAMES = new String[]{"Hann", "Hamming", "Blackman", "Rectangle"};
        UNIT_NAMES = new String[]{"dBm", "dBmV", "V"};
    }

    /**
     * Starts on channel 0 with range 0 to 2000, unit and scale type 0, and all cached values NaN.
     */
    public SpectrumSettings(ScopeController scoppy) {
        Check.checkNotNullParameter(scoppy, "scoppy");
        this.scope = scoppy;
        this.traceBuffer = new TraceBuffer();
        this.channel = 0;
        this.rangeMin = 0.0f;
        this.rangeMax = 2000.0f;
    }

    public final synchronized int getScaleType() {
        return this.scaleType;
    }

    public final float getPerDiv() {
        // Scale 2 reads volts, scale 1 reads dBmV, and any other value falls through to dBm. A NaN
        // cache runs computePerDiv for that scale only, and does so again whenever the value is
        // set back to NaN.
        int scaleType = this.scaleType;
        if (scaleType == 2) {
            if (Float.isNaN(this.voltPerDiv)) {
                computePerDiv(scaleType);
            }
            return this.voltPerDiv;
        } else if (scaleType == 1) {
            if (Float.isNaN(this.dbmvPerDiv)) {
                computePerDiv(scaleType);
            }
            return this.dbmvPerDiv;
        } else {
            if (Float.isNaN(this.dbmPerDiv)) {
                computePerDiv(scaleType);
            }
            return this.dbmPerDiv;
        }
    }

    public final float getFullScale() {
        // Eight divisions make up the full scale, so 10 per division gives 80.
        return getPerDiv() * 8;
    }

    public final synchronized int getSampleCount() {
        return this.sampleCount;
    }

    public final void zoom(float factor) {
        float rangeMin;
        float rangeMax;
        synchronized (this) {
            float min = this.rangeMin;
            float max = this.rangeMax;
            // Moves both bounds by the same amount, so the span is kept: range 0 to 2000 with
            // factor 0.1 shifts by 200 to give 200 to 2200, and a negative factor moves down. The
            // lock covers only the read; setRange takes it again to store.
            float shift = (max - min) * factor;
            rangeMin = min + shift;
            rangeMax = shift + max;
        }
        setRange(rangeMin, rangeMax);
    }

    public final void zoomOut() {
        float rangeMin;
        float rangeMax;
        synchronized (this) {
            float max = this.rangeMax;
            float min = this.rangeMin;
            float two = 2;
            // Widens the span by 10% about the centre: 0 to 2000 becomes -100 to 2100.
            float center = (max + min) / two;
            float halfSpan = ((max - min) * 1.1f) / two;
            rangeMin = center - halfSpan;
            rangeMax = center + halfSpan;
        }
        setRange(rangeMin, rangeMax);
    }

    public final void refresh() {
        // The self-post and the helper flag happen on every call, whatever the device state.
        post(this);
        SharedHelper helper = SharedHelper.instanceSeven;
        helper.setFeatureO(true);
        ScopeController scopeController = this.scope;
        // Sync is flagged and event 1 posted only while the scope's device state is active (the
        // FFT pane is shown).
        if (scopeController.device.active) {
            helper.setFeatureP(true);
            EventQueue eventQueue = scopeController.device;
            eventQueue.post(1, eventQueue);
        }
    }

    public final void computeLevel(int type) {
        // Picks the calibration range to use: the first visible one in mode 2, otherwise the one
        // whose channelIndex equals channel, and range 0 when neither search finds a match.
        InputController controller = InputController.uiPoster.getCalibration(this.scope.host);
        Channel channel = null;
        if (this.mode == 2) {
            List<Channel> aRanges = controller.getARanges(controller.getCurrentType());
            Iterator<Channel> it = aRanges.iterator();
            while (it.hasNext()) {
                Channel next = it.next();
                if (next.isVisible()) {
                    channel = next;
                    break;
                }
            }
        } else {
            List<Channel> aRanges = controller.getARanges(controller.getCurrentType());
            Iterator<Channel> it2 = aRanges.iterator();
            while (it2.hasNext()) {
                Channel next2 = it2.next();
                if (next2.channelIndex == this.channel) {
                    channel = next2;
                    break;
                }
            }
        }
        if (channel == null) {
            channel = controller.getRange(0);
        }
        // The level is half of eight times the scaled value, that is four times it. A scaled value
        // of 0.5 gives 2.0 on scale 2, and that same 2.0 goes to toDbVoltage or toDbPower for the
        // decibel scales.
        if (type == 1) {
            this.dbmvLevel = SharedHelper.toDbVoltage((channel.getScaledValue() * 8) / 2);
        } else if (type != 2) {
            this.dbmLevel = SharedHelper.toDbPower((channel.getScaledValue() * 8) / 2);
        } else {
            this.voltLevel = (channel.getScaledValue() * 8) / 2;
        }
    }

    public final void computePerDiv(int type) {
        // Uses the same range selection as computeLevel: first visible in mode 2, else matching
        // channelIndex, else range 0.
        InputController controller = InputController.uiPoster.getCalibration(this.scope.host);
        Channel channel = null;
        if (this.mode == 2) {
            List<Channel> aRanges = controller.getARanges(controller.getCurrentType());
            Iterator<Channel> it = aRanges.iterator();
            while (it.hasNext()) {
                Channel next = it.next();
                if (next.isVisible()) {
                    channel = next;
                    break;
                }
            }
        } else {
            List<Channel> aRanges = controller.getARanges(controller.getCurrentType());
            Iterator<Channel> it2 = aRanges.iterator();
            while (it2.hasNext()) {
                Channel next2 = it2.next();
                if (next2.channelIndex == this.channel) {
                    channel = next2;
                    break;
                }
            }
        }
        if (channel == null) {
            channel = controller.getRange(0);
        }
        // Decibel scales spread the span from -40 (dBmV) or -80 (dBm) up to the converted level
        // over eight divisions: a converted level of 20 gives (20 + 40) / 8 = 7.5 per division.
        // Volts use the scaled value divided by 1.8.
        if (type == 1) {
            this.dbmvPerDiv = (SharedHelper.toDbVoltage((channel.getScaledValue() * 8) / 2) + 40) / 8;
        } else if (type != 2) {
            this.dbmPerDiv = (SharedHelper.toDbPower((channel.getScaledValue() * 8) / 2) + 80) / 8;
        } else {
            this.voltPerDiv = channel.getScaledValue() / 1.8f;
        }
    }

    /**
     * These plain setters only store under the lock; unlike setRange or setChannel, they do not
     * call refresh.
     */
    public final void setUnit(int unit) {
        synchronized (this) {
            this.unit = unit;
        }
    }

    public final void setOffset(float offset) {
        synchronized (this) {
            this.offset = offset;
        }
    }

    public final void setMode(int mode) {
        synchronized (this) {
            this.mode = mode;
        }
    }

    public final void setRangeMin(float rangeMin) {
        synchronized (this) {
            this.rangeMin = rangeMin;
        }
    }

    public final void setRangeMax(float rangeMax) {
        synchronized (this) {
            this.rangeMax = rangeMax;
        }
    }

    public final void setCenter(float value) {
        float rangeMin;
        float rangeMax;
        synchronized (this) {
            float two = 2;
            // Keeps the current span and centres it on value: range 0 to 2000 centred on 500
            // becomes -500 to 1500.
            float halfSpan = (this.rangeMax - this.rangeMin) / two;
            rangeMin = value - halfSpan;
            rangeMax = value + halfSpan;
        }
        setRange(rangeMin, rangeMax);
    }

    public final void setOffsetAndUnit(int unit, float offset) {
        boolean changed;
        synchronized (this) {
            // The nested setOffset and setUnit calls re-enter the same lock. refresh runs outside
            // the lock and only when offset or unit differed, so passing the current pair again
            // posts nothing.
            if (Check.areEqual(offset, this.offset) && unit == this.unit) {
                changed = false;
            } else {
                setOffset(offset);
                setUnit(unit);
                changed = true;
            }
        }
        if (changed) {
            refresh();
        }
    }

    public final void setChannel(int channel) {
        synchronized (this) {
            this.channel = channel;
        }
        // Mode 0 makes later per-division and level lookups match the new channel index rather
        // than the first visible range.
        setMode(0);
        refresh();
    }

    public final void setRange(float min, float max) {
        // Both bounds are stored in one hold of the lock, so no other synchronized access runs
        // between them; refresh follows after the lock is released.
        synchronized (this) {
            setRangeMin(min);
            setRangeMax(max);
        }
        refresh();
    }

    public final void setLevel(float value) {
        // NaN or infinite input is dropped without a refresh. A stored NaN would read as not yet
        // computed and be replaced by computeLevel on the next getLevel.
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return;
        }
        int scaleType = this.scaleType;
        if (scaleType == 1) {
            this.dbmvLevel = value;
        } else if (scaleType != 2) {
            this.dbmLevel = value;
        } else {
            this.voltLevel = value;
        }
        refresh();
    }

    public final void setPerDiv(float value) {
        synchronized (this) {
            // Unlike setLevel, any value is stored here, including NaN, which makes the next
            // getPerDiv recompute it.
            int scaleType = this.scaleType;
            if (scaleType == 1) {
                this.dbmvPerDiv = value;
            } else if (scaleType != 2) {
                this.dbmPerDiv = value;
            } else {
                this.voltPerDiv = value;
            }
        }
        refresh();
    }

    public final void zoomIn() {
        float rangeMin;
        float rangeMax;
        synchronized (this) {
            float max = this.rangeMax;
            float min = this.rangeMin;
            float two = 2;
            float center = (max + min) / two;
            // Narrows the span to 90% about the centre: 0 to 2000 becomes 100 to 1900. A zoomOut
            // followed by a zoomIn does not restore the range, since 1.1 × 0.9 = 0.99.
            float halfSpan = ((max - min) * 0.9f) / two;
            rangeMin = center - halfSpan;
            rangeMax = center + halfSpan;
        }
        setRange(rangeMin, rangeMax);
    }

    public final synchronized int getChannel() {
        return this.channel;
    }

    public final synchronized int getMode() {
        return this.mode;
    }

    public final synchronized float getRangeMin() {
        return this.rangeMin;
    }

    public final synchronized float getRangeMax() {
        return this.rangeMax;
    }

    public final float getLevel() {
        // Uses the same scale dispatch and NaN-triggered fill as getPerDiv, but through
        // computeLevel.
        int scaleType = this.scaleType;
        if (scaleType == 1) {
            if (Float.isNaN(this.dbmvLevel)) {
                computeLevel(scaleType);
            }
            return this.dbmvLevel;
        } else if (scaleType != 2) {
            if (Float.isNaN(this.dbmLevel)) {
                computeLevel(scaleType);
            }
            return this.dbmLevel;
        } else {
            if (Float.isNaN(this.voltLevel)) {
                computeLevel(scaleType);
            }
            return this.voltLevel;
        }
    }
}
