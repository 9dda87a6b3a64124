/*
 * Keeps per-trace working state for 14 trace slots in parallel arrays indexed by slot, plus scalar
 * fields for the current sample and band window. The constructor fills each array with a starting
 * value. The counters start at 0; peakIndex, peakTimes, firstIndex, firstSample and lastSample
 * start at -1; thresholds start at Integer.MIN_VALUE widened to float; minValues start at -99999
 * and maxValues at 99999; sampleCount starts at 1. ensureBand allocates or grows a slot's band
 * array on demand.
 */
package app.render;

import app.device.InputChannel;

/** Per-trace working arrays, sized for 14 traces. */
public final class SpectrumState {
	public final float[][] bands;
	public final InputChannel[] traces;
	public int firstIndex;
	public int firstSample;
	public int lastSample;
	public int bandCount;
	public int bandOffset;
	public int bandStride;
	public int sampleCount;
	public final int[] aboveCounts;
	public final int[] totalCounts;
	public final int[] holdCounts;
	public final int[] peakIndex;
	public final float[] thresholds;
	public final float[] minValues;
	public final float[] maxValues;
	public final int[] aboveAccum;
	public final int[] totalAccum;
	public final int[] emptyIndices;
	public final int[] peakTimes;

	public SpectrumState() {
		int i = 14;

		this.bands = new float[i] [];
		this.traces = new InputChannel[i];

		int[] arr = new int[i];
		for (int i2 = 0; i2 < i; i2++) {
			arr[i2] = 0;
		}
		this.aboveCounts = arr;

		int[] arr2 = new int[i];
		for (int i3 = 0; i3 < i; i3++) {
			arr2[i3] = 0;
		}
		this.totalCounts = arr2;

		int[] arr3 = new int[i];
		for (int i4 = 0; i4 < i; i4++) {
			arr3[i4] = 0;
		}
		this.holdCounts = arr3;

		int[] arr4 = new int[i];
		for (int i5 = 0; i5 < i; i5++) {
			arr4[i5] = -1;
		}
		this.peakIndex = arr4;

		float[] arr5 = new float[i];
		for (int i6 = 0; i6 < i; i6++) {
			arr5[i6] = Integer.MIN_VALUE;
		}
		this.thresholds = arr5;

		float[] arr6 = new float[i];
		for (int i7 = 0; i7 < i; i7++) {
			arr6[i7] = -99999.0f;
		}
		this.minValues = arr6;

		float[] arr7 = new float[i];
		for (int i8 = 0; i8 < i; i8++) {
			arr7[i8] = 99999.0f;
		}
		this.maxValues = arr7;

		int[] arr8 = new int[i];
		for (int i9 = 0; i9 < i; i9++) {
			arr8[i9] = 0;
		}
		this.aboveAccum = arr8;

		int[] arr9 = new int[i];
		for (int i10 = 0; i10 < i; i10++) {
			arr9[i10] = 0;
		}
		this.totalAccum = arr9;

		int[] arr11 = new int[i];
		for (int i12 = 0; i12 < i; i12++) {
			arr11[i12] = -1;
		}
		this.peakTimes = arr11;

		// Unlike the 14-slot arrays, this one has length zero.
		this.emptyIndices = new int[0];

		this.sampleCount = 1;
		this.firstIndex = -1;
		this.firstSample = -1;
		this.lastSample = -1;
	}

	/**
	 * The slot's existing array is returned when it already holds at least capacity floats, so it
	 * may be longer than requested and still contain old values. A larger request replaces it with
	 * a new zeroed array and drops the old contents. The slot must be 0 to 13.
	 */
	public final float[] ensureBand(int slot, int capacity) {
		float[] existingBand = bands[slot];
		float[] resultHolder = existingBand;
		if (existingBand == null || resultHolder.length < capacity) {
			resultHolder = new float[capacity];
			bands[slot] = resultHolder;
		}
		return resultHolder;
	}
}
