/*
 * Holds the progress of one acquisition: a completion flag plus sample, frame, record and point
 * counters. The getters synchronize on the object, but the fields are public, so a writer can
 * update them without taking that lock.
 */
package app.channel;

public final class AcquisitionProgress {

    public boolean complete;
    public int sampleCount;
    public int frameIndex;
    public int recordIndex;
    public int pointCount;

    public final synchronized boolean isComplete() {
        return this.complete;
    }

    public final synchronized int getPointCount() {
        return this.pointCount;
    }

    public final synchronized int getRecordIndex() {
        return this.recordIndex;
    }

    public final synchronized int getSampleCount() {
        return this.sampleCount;
    }

    public final synchronized int getFrameIndex() {
        return this.frameIndex;
    }
}
