/*
 * Value object describing one wave-point record: the sample period, record start and end flags,
 * continuous, single-shot and logic mode flags, and a trigger index. equals and hashCode compare
 * field by field, so equal parameter sets compare and hash alike.
 */
package app.channel;

import app.scope.TimeUtils;

public final class WavePointRecordParams {

    public long samplePeriod;
    public boolean isNewRecord;
    public boolean isEndOfRecord;
    public boolean isContinuousMode;
    public boolean isSingleShot;
    public int triggerIndex;
    public boolean isLogicMode;

    public WavePointRecordParams(long samplePeriod) {
        this.samplePeriod = samplePeriod;
        this.isNewRecord = false;
        this.isEndOfRecord = false;
        this.isContinuousMode = false;
        this.isSingleShot = false;
        // Starts at -1 instead of 0, so a fresh record does not match one whose trigger index is
        // 0.
        this.triggerIndex = -1;
        this.isLogicMode = false;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WavePointRecordParams)) {
            return false;
        }
        WavePointRecordParams that = (WavePointRecordParams) other;

        int mode = TimeUtils.DEFAULT_MODE;
        // Fields are compared in declaration order, and the first difference returns false; all
        // seven must match for true.
        boolean b = this.samplePeriod == that.samplePeriod;
        if (!b) {
            return false;
        } else if (this.isNewRecord != that.isNewRecord) {
            return false;
        } else if (this.isEndOfRecord != that.isEndOfRecord) {
            return false;
        } else if (this.isContinuousMode != that.isContinuousMode) {
            return false;
        } else if (this.isSingleShot != that.isSingleShot) {
            return false;
        } else if (this.triggerIndex != that.triggerIndex) {
            return false;
        } else {
            return this.isLogicMode == that.isLogicMode;
        }
    }

    @Override
    public final int hashCode() {
        long samplePeriod = this.samplePeriod;
        int mode = TimeUtils.DEFAULT_MODE;
        // Folds the 64-bit period into 32 bits as Long.hashCode does, then mixes in each field
        // with a factor of 31. Example with period 1, all flags false and triggerIndex -1: 1, 31,
        // 961, 29791, 923521, 28629150, 887503650.
        int result = (int) (samplePeriod ^ (samplePeriod >>> 32));
        result = result * 31 + (this.isNewRecord ? 1 : 0);
        result = result * 31 + (this.isEndOfRecord ? 1 : 0);
        result = result * 31 + (this.isContinuousMode ? 1 : 0);
        result = result * 31 + (this.isSingleShot ? 1 : 0);
        result = result * 31 + this.triggerIndex;
        result = result * 31 + (this.isLogicMode ? 1 : 0);
        return result;
    }

    @Override
    public final String toString() {
        long samplePeriod = this.samplePeriod;
        int mode = TimeUtils.DEFAULT_MODE;
        // The text labels differ from the field names (isNewWavePointRecord, triggerIdx), and the
        // period is printed wrapped as PicoSeconds(value=...).
        return "WavePointRecordParams(samplePeriod=" + String.valueOf("PicoSeconds(value=" + samplePeriod + ")") + ", isNewWavePointRecord=" + this.isNewRecord + ", isEndOfRecord=" + this.isEndOfRecord + ", isContinuousMode=" + this.isContinuousMode + ", isSingleShot=" + this.isSingleShot + ", triggerIdx=" + this.triggerIndex + ", isLogicMode=" + this.isLogicMode + ')';
    }
}
