package app.render;

import app.device.InputChannel;

/**
 * XY vertex batch built by XyDrawer and drawn by SpectrumRenderer: xyz triples in vertices from
 * startIndex, vertexCount vertices, stride vertices per sample (1 for a line strip, 6 for the two
 * triangles of a "dots" square). startIndex -1 means nothing to draw.
 */
public final class BatchData {
    public float[] vertices = new float[0];
    public int startIndex = -1;
    public int vertexCount;
    public int stride = 1;
    public InputChannel xTrace;
    public InputChannel yTrace;
}
