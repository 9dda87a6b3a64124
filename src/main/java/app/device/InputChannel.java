/*
 * Holds one displayed channel of an input: its samples, the volt range for the current range
 * index, and the view and projection matrices that place samples in a 2000-unit vertical span.
 * Math channels, as ChannelId.isMath decides, keep samples in a float array with an explicit
 * count. Other channels use a SampleBuffer of 110000 entries that is created on first use. feed
 * appends raw samples, and on a new record or a range change it resets the buffer and calls
 * recalculate, which refreshes the volt range and then updateMatrices.
 */
package app.device;

import android.opengl.Matrix;

import app.channel.AcquisitionFlags;
import app.channel.Bounds;
import app.channel.ChannelDispatcher;
import app.channel.ChannelId;
import app.channel.RenderFlags;
import app.channel.SampleBuffer;
import app.channel.WavePointRecordParams;
import app.scope.ScopeController;

public final class InputChannel {
	public SampleBuffer buffer;
	public int sampleCount;
	public final InputBase input;
	public final app.channel.Channel ch;
	public final float[] viewMatrix;
	public final float[] projectionMatrix;
	public final int capacity;
	public float[] samples;
	/**
	 * These stay at -99 and 99 until recalculate finds finite bounds for the channel.
	 */
	public float minValue;
	public float maxValue;
	/**
	 * Starts at -1, so the constructor's check always fails and recalculate runs once with range
	 * index 0.
	 */
	public int rateIndex;
	public final ChannelDispatcher callback;

	/**
	 * Registers callback on the channel; InputBase removes it again when it drops this slot or
	 * closes.
	 */
	public InputChannel(app.channel.Channel ch, InputBase input) {
		this.input = input;
		this.ch = ch;
		this.viewMatrix = new float[16];
		this.projectionMatrix = new float[16];
		this.capacity = 110000;
		this.samples = new float[0];
		this.minValue = -99.0F;
		this.maxValue = 99.0F;
		this.rateIndex = -1;
		this.callback = new ChannelDispatcher(2, this);
		ch.setSelectedIndex(0);
		if (this.rateIndex != 0) {
			this.rateIndex = 0;
			this.recalculate();
		}

		ch.addListener(this.callback);
		this.updateMatrices();
	}

	/**
	 * For math channels, the array only grows and the count is set directly. For other channels,
	 * only the buffer limit changes, and only when it differs from count.
	 */
	public final void setSampleCount(int count, SharedHelper channelsLock) {
		if (ChannelId.isMath(this.ch.channelIndex)) {
			if (this.samples.length < count) {
				this.samples = new float[count];
			}

			this.sampleCount = count;
		} else {
			SampleBuffer buf = this.getBuffer();
			synchronized (buf) {
				if (buf.buffer.getLimit() != count) {
					buf.buffer.setLimit(count);
				}
			}
		}
	}

	/**
	 * Creation happens under this object's monitor, so concurrent callers get the same buffer.
	 */
	public final SampleBuffer getBuffer() {
		SampleBuffer buf;
		synchronized (this) {
			buf = this.buffer;
			if (buf == null) {
				buf = new SampleBuffer(this.capacity);
				this.buffer = buf;
			}
		}
		return buf;
	}

	public final synchronized float getMax() {
		return this.maxValue;
	}

	public final synchronized float getMin() {
		return this.minValue;
	}

	/**
	 * Returns 0 for a non-math channel whose buffer has not been created yet, without creating
	 * one.
	 */
	public final int getSampleCount() {
		int count;
		if (ChannelId.isMath(this.ch.channelIndex)) {
			count = this.sampleCount;
		} else {
			SampleBuffer buf = this.buffer;
			count = buf != null ? buf.size() : 0;
		}

		return count;
	}

	public final float getSample(int index, SharedHelper channelsLock) {
		float value;
		if (ChannelId.isMath(this.ch.channelIndex)) {
			value = this.samples[index];
		} else {
			SampleBuffer buf = this.buffer;
			value = buf != null ? buf.get(index) : 0.0F;
		}

		return value;
	}

	/**
	 * Maps a sample level linearly onto the volt range: 0 gives minValue and the resolution gives
	 * maxValue. For example, with -5 to 5 V and a resolution of 255, level 127.5 gives 0 V.
	 */
	public final float scaleToValue(float value) {
		synchronized (this.input) {
		}

		float floor = 0;
		float resolution = this.input.getResolution();
		float min = this.minValue;
		return (this.maxValue - min) * (value - floor) / (resolution - floor) + min;
	}

	public final void feed(short[] arr, int count, int newRate, WavePointRecordParams params, SharedHelper channelsLock) {
		// On a new record or a range change, the buffer is cleared and positioned at the trigger
		// index. In continuous mode its limit becomes 2 to the power of the buffer count, for
		// example 4096 for a count of 12, or 16384 when the count is not positive; otherwise the
		// limit is the full capacity.
		if (params.isNewRecord || newRate != this.rateIndex) {
			SampleBuffer buf = this.getBuffer();
			buf.clear();
			synchronized (buf) {
			}

			buf.setPosition(params.triggerIndex);
			if (params.isContinuousMode) {
				int bufCount = ScopeController.companion.getScoppy(this.input.context).getBufferCount();
				buf.setLimit(bufCount > 0 ? (int) Math.pow(2.0, bufCount) : 16384);
			} else {
				buf.buffer.setLimit(buf.capacity);
			}

			this.ch.setSelectedIndex(newRate);
			if (newRate != this.rateIndex) {
				this.rateIndex = newRate;
				this.recalculate();
			}
		}

		this.getBuffer().append(arr, count);
	}

	/**
	 * Converts two sample levels to volts and copies them, with the time and ratio, onto the
	 * channel under its monitor. The channel is posted once if any of the four values changed.
	 */
	public final void updateParams(float minVolts, float maxVolts, long time, float ratio) {
		app.channel.Channel target = this.ch;
		float newMin = this.scaleToValue(minVolts);
		float newMax = this.scaleToValue(maxVolts);
		boolean changed;
		synchronized (target) {
			boolean updated = false;
			changed = true;
			if (newMin != target.minValue) {
				target.minValue = newMin;
				updated = true;
			}

			if (newMax != target.maxValue) {
				target.maxValue = newMax;
				updated = true;
			}

			if (time != target.timestamp) {
				target.timestamp = time;
				updated = true;
			}

			if (ratio != target.ratio) {
				target.ratio = ratio;
			} else {
				changed = updated;
			}
		}

		if (changed) {
			target.baseState.post(target);
		}
	}

	/**
	 * Math channels span levels 0 to resolution. Other channels take the bounds of the current
	 * range index, but only when both bounds are finite; otherwise the previous range and channel
	 * mode stay.
	 */
	public final void recalculate() {
		if (ChannelId.isMath(this.ch.channelIndex)) {
			synchronized (this.input) {
			}
			this.minValue = 0;
			this.maxValue = this.input.getResolution();
		} else {
			app.channel.Channel target = this.ch;
			Bounds bounds = target.type.getRange(target.owner, this.rateIndex);
			float min = bounds.min;
			if (!Float.isInfinite(min) && !Float.isNaN(min)) {
				float max = bounds.max;
				if (!Float.isInfinite(max) && !Float.isNaN(max)) {
					this.minValue = bounds.min;
					this.maxValue = bounds.max;
					this.ch.setMode(this.rateIndex);
				}
			}
		}

		RenderFlags.INSTANCE.setGridVisible(true);
		AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
		SharedHelper.instanceSeven.setFeatureO(true);
		RenderFlags.INSTANCE.setWaveVisible(true);
		RenderFlags.INSTANCE.setMarkersVisible(true);
		this.updateMatrices();
	}

	/**
	 * Math channels scale scaled * divisions units to 2000. The offset step is 2000 / divisions /
	 * 100 per offset unit; for example, with 8 divisions and an offset of 50 the shift is 125.
	 */
	public final void updateMatrices() {
		if (ChannelId.isMath(this.ch.channelIndex)) {
			float[] view = this.viewMatrix;
			Matrix.setIdentityM(view, 0);
			float[] projection = this.projectionMatrix;
			Matrix.setIdentityM(projection, 0);
			int divisions = ScopeController.companion.getScoppy(this.input.context).getSnapshot().verticalDivisions;
			app.channel.Channel target = this.ch;
			float scaled = target.getScaledValue();
			float divisionsF = divisions;
			float offset = 2000.0F / divisionsF / 100 * target.getOffset();
			Matrix.translateM(projection, 0, 0.0F, offset, 0.0F);
			Matrix.translateM(view, 0, 0.0F, offset, 0.0F);
			float scale = 2000.0F / (scaled * divisionsF);
			Matrix.scaleM(projection, 0, 1.0F, scale, 1.0F);
			Matrix.scaleM(view, 0, 1.0F, scale, 1.0F);
			return;
		}

		int divisions = ScopeController.companion.getScoppy(this.input.context).getSnapshot().verticalDivisions;
		Matrix.setIdentityM(this.viewMatrix, 0);
		Matrix.setIdentityM(this.projectionMatrix, 0);
		float scaled = this.ch.getScaledValue();
		float divisionsF = divisions;
		float total = scaled * divisionsF;
		float range = this.maxValue - this.minValue;
		short resolution = this.input.getResolution();
		synchronized (this.input) {
		}
		float factor = range / total;
		// For example, with a resolution of 255, -5 to 5 V, a scaled value of 1 and 8 divisions,
		// the factor is 1.25, yScale is about 9.80, zeroLevel is 127.5, and the translate is the
		// offset shift minus 1250. Level 127.5 therefore lands exactly on the offset.
		float yScale = 2000.0F / (resolution - 0) * factor;
		float minn = this.minValue;
		float maxn = this.maxValue;
		this.input.lockState();
		float floor = 0;
		// sample level of 0 V, clamped to the input's range
		float zeroLevel = Math.min((this.input.getResolution() - floor) * (0.0F - minn) / (maxn - minn) + floor, this.input.getResolution());
		this.input.lockState();
		float zeroScaled = Math.max(zeroLevel, floor) * 2000.0F;
		short resolution2 = this.input.getResolution();
		this.input.lockState();
		float offset = this.ch.getOffset();
		float step = 2000.0F / divisionsF / 100;
		Matrix.translateM(this.viewMatrix, 0, 0.0F, offset * step + (floor - zeroScaled / (resolution2 - 0) * range / total), 0.0F);
		Matrix.scaleM(this.viewMatrix, 0, 1.0F, yScale, 1.0F);
		float projectionOffset = this.ch.getOffset() * step + 0.0F;
		Matrix.translateM(this.projectionMatrix, 0, 0.0F, projectionOffset, 0.0F);
		// The projection maps volts directly: 2000 / range * factor reduces to 2000 / total, which
		// is 250 units per volt in that example.
		Matrix.scaleM(this.projectionMatrix, 0, 1.0F, 2000.0F / range * factor, 1.0F);
		RenderFlags.refreshPending = true;
	}

	/**
	 * The inverse of scaleToValue, truncated toward zero; for example, 0 V in -5 to 5 V gives
	 * index 127.
	 */
	public final int toIndex(float value) {
		float min = this.minValue;
		float max = this.maxValue;
		synchronized (this.input) {
		}
		return (int) ((value - min) * (this.input.getResolution() - 0) / (max - min) + 0);
	}
}
