package app.session;

/**
 * A ring over a fixed array that keeps the newest limit samples (limit is at most the array
 * length). get(0) is the oldest sample kept. The owner (SampleBuffer) does the locking.
 */
public final class ShortBuffer {
    private final short[] data;
    private int start;
    private int count;
    private int limit;

    public ShortBuffer(short[] data) {
        this.data = data;
        this.limit = data.length;
    }

    public final void add(short value) {
        if (this.limit <= 0) {
            return;
        }
        if (this.count >= this.limit) {
            this.start = (this.start + 1) % this.data.length;
            this.count--;
        }
        this.data[(this.start + this.count) % this.data.length] = value;
        this.count++;
    }

    public final void append(short[] values, int n) {
        for (int i = 0; i < n; i++) {
            add(values[i]);
        }
    }

    public final void clear() {
        this.start = 0;
        this.count = 0;
    }

    public final int size() {
        return this.count;
    }

    public final short get(int index) {
        if (index < 0 || index >= this.count) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + this.count);
        }
        return this.data[(this.start + index) % this.data.length];
    }

    public final int getLimit() {
        return this.limit;
    }

    /** A smaller limit drops the oldest samples beyond it. */
    public final void setLimit(int limit) {
        this.limit = Math.max(0, Math.min(limit, this.data.length));
        if (this.count > this.limit) {
            this.start = (this.start + (this.count - this.limit)) % this.data.length;
            this.count = this.limit;
        }
    }
}
