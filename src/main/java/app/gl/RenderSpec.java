package app.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The Y-T trigger marker mesh: up to 21 xyz vertices (63 floats) drawn as GL_TRIANGLES in one
 * colour. FrameBuilder fills it, TraceRenderer draws it while enabled.
 */
public final class RenderSpec {
    public boolean enabled;
    public final FloatBuffer buffer = ByteBuffer.allocateDirect(63 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    public int vertexCount;
    public float[] color = new float[4];
}
