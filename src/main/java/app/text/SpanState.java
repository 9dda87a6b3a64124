/*
 * Mutable span holder whose spans array always starts as eight SpanSlot(0) entries, with dirty
 * false and spanCount 0.
 */
package app.text;

import app.spans.SpanSlot;

public final class SpanState {
    public boolean dirty;
    public int spanCount;
    public Object spans;

    public SpanState(int capacity) {
        this.spans = new SpanSlot[]{new SpanSlot(0), new SpanSlot(0), new SpanSlot(0), new SpanSlot(0), new SpanSlot(0), new SpanSlot(0), new SpanSlot(0), new SpanSlot(0)};
    }
}
