/*
 * Holds a float buffer, an integer handle and a float array; a new instance has an empty buffer
 * and array, and handle -1.
 */
package app.render;

import java.nio.FloatBuffer;

import app.util.Check;

public final class LineBuffer {
    public FloatBuffer buffer;
    public int         handle;
    public float[]     values;

    public LineBuffer() {
        final FloatBuffer wrap = FloatBuffer.allocate(0);
        Check.checkNotNullExpressionValue(wrap, "allocate(0)");
        this.buffer = wrap;
        this.handle = -1;
        this.values = new float[0];
    }
}
