/*
 * Groups render state built once in the constructor: a dirty flag, four VertexBuffer segments, a
 * 16-float matrix and helper objects. Every field but dirty is final, so callers change contents
 * rather than swap instances.
 */
package app.render;

import app.expr.EvalContext;
import app.gl.RenderSpec;

public final class RenderState2 {
    public boolean dirty;
    public final SpectrumState touch = new SpectrumState();
    public final RenderSpec gestures = new RenderSpec();
    public final RenderBatch zoom = new RenderBatch();
    public final VertexBuffer[] segments;
    public final float[] mvpMatrix;
    public final EvalContext transform;

    public RenderState2() {
        // Every slot is filled, so segments holds no null entries.
        VertexBuffer[] segs = new VertexBuffer[4];
        for (int i = 0; i < 4; i++) {
            segs[i] = new VertexBuffer();
        }
        segments = segs;
        mvpMatrix = new float[16];
        transform = new EvalContext();
    }
}
