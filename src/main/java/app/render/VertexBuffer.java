/*
 * Pairs a dirty flag with a direct native-order float buffer of 24 bytes, room for six floats, and
 * a float array that starts as WaveStyle.RED_RGBA; TraceGlRenderer draws a segment only when dirty
 * is set.
 */
package app.render;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.listeners.WaveStyle;
import app.util.Check;

public final class VertexBuffer {
    public boolean    dirty;
    public final FloatBuffer buffer;
    public float[]    vertices;

    public VertexBuffer() {
        final FloatBuffer buffer = ByteBuffer
                .allocateDirect(24)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        Check.checkNotNullExpressionValue(buffer, "allocateDirect(bufferSiz\u2026eOrder()).asFloatBuffer()");
        this.buffer = buffer;
        this.vertices = WaveStyle.RED_RGBA;
    }
}
