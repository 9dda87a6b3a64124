/*
 * Holds the buffers and results that XyDrawer.updateGeometry fills. These are four marker line
 * buffers, 14 per-channel slots for the input, the complex spectrum, the drawable triples and the
 * peak data, and the indices used to draw them.
 */
package app.render;

import app.complex.Complex;
import app.device.InputChannel;
import app.fft.FftHelper;
import app.scope.FloatFrequency;

/**
 * Working buffers and results of the spectrum computation.
 */
public final class RenderState {
    public final VertexBuffer[] buffers = new VertexBuffer[4];
    public boolean hasTraces;
    public int scale;

    public float zoom = 1.0f;

    public final InputChannel[] channelPoints = new InputChannel[14];
    public final Complex[][] vertexLists = new Complex[14][];
    public final float[][] waveBuffers = new float[14][];
    public final FloatFrequency[] fitResults = new FloatFrequency[14];
    public final Float[] peaks = new Float[14];

    public final FftHelper scratch = new FftHelper(11);

    public int pointCount;
    public int drawIndex;
    public int lastIndex;
    public int drawStart;
    public int sampleCount;

    public RenderState() {
        for (int i = 0; i < 4; i++) {
            buffers[i] = new VertexBuffer();
        }
        // A lastIndex of -1, set here and by reset, marks that no spectrum is ready to draw. reset
        // keeps all arrays and buffers, so they are reused on the next pass.
        lastIndex = -1;
    }

    public final void reset() {
        drawStart = 0;
        lastIndex = -1;
    }
}
