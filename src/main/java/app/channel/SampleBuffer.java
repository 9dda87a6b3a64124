/*
 * Wraps a fixed-capacity ShortBuffer in synchronized methods so samples can be appended, read,
 * cleared and capped from several threads, and keeps a separate position field.
 */
package app.channel;

import app.session.ShortBuffer;

import java.util.BitSet;

public final class SampleBuffer {

    public final ShortBuffer buffer;
    public int position;
    public final int capacity;

    public SampleBuffer(int capacity) {
        super();
        this.capacity = capacity;
        this.buffer = new ShortBuffer(new short[capacity]);
        new BitSet(capacity);
        // The position stays -1 until setPosition is called.
        this.position = -1;
    }

    public final synchronized void append(short[] samples, int count) {
        this.buffer.append(samples, count);
    }

    public final synchronized void clear() {
        this.buffer.clear();
    }

    public final synchronized int size() {
        return this.buffer.size();
    }

    public final synchronized short get(int index) {
        return this.buffer.get(index);
    }

    public final synchronized int getPosition() {
        return this.position;
    }

    public final synchronized void setLimit(int limit) {
        // Limits outside 1..10,000,000 reset the limit to full capacity, while limits inside that
        // range are capped at capacity; for example, 500 with a capacity of 100 gives 100.
        if (limit >= 1 && limit <= 10000000) {
            this.buffer.setLimit(Math.min(limit, this.capacity));
            return;
        }
        this.buffer.setLimit(this.capacity);
    }

    public final synchronized void setPosition(int position) {
        this.position = position;
    }
}
