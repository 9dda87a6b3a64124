package app.session;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the newest capacity lines, dropping the oldest first. Readers copy entries while holding
 * this buffer's lock.
 */
public final class RingBuffer {
    public final List<String> entries = new ArrayList<>();
    public final int capacity;

    public RingBuffer(int capacity) {
        this.capacity = capacity;
    }

    public final synchronized void add(String line) {
        this.entries.add(line);
        while (this.entries.size() > this.capacity) {
            this.entries.remove(0);
        }
    }
}
