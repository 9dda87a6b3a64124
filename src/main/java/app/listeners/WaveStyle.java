/*
 * Drawing parameters for a waveform view, held in eight final fields that the constructor sets
 * once, plus two shared RGBA colour constants.
 */
package app.listeners;

/**
 * Immutable holder of drawing parameters. The gridColor array is kept as passed, so later writes
 * to it show through.
 */
public final class WaveStyle {
    public final short lastX;
    public final float[] gridColor;
    public final float gridLineWidth;
    public final float traceLineWidth;
    public final int pointCount;
    public final long pointSpan;
    public final long screenSpan;
    public final int verticalDivisions;

    public WaveStyle(short lastX, float[] gridColor, float gridLineWidth, float traceLineWidth, int pointCount, long pointSpan, long screenSpan, int verticalDivisions) {
        this.lastX = lastX;
        this.gridColor = gridColor;
        this.gridLineWidth = gridLineWidth;
        this.traceLineWidth = traceLineWidth;
        this.pointCount = pointCount;
        this.pointSpan = pointSpan;
        this.screenSpan = screenSpan;
        this.verticalDivisions = verticalDivisions;
    }

    /**
     * Static final fixes only the reference: any code can overwrite these array elements, and
     * every user of the arrays sees the change. The components are red, green, blue and alpha,
     * each from 0 to 1.
     */
    public static final float[] RED_RGBA = {1.0f, 0.0f, 0.0f, 0.99f};
    public static final float[] ORANGE_RGBA = {0.996f, 0.565f, 0.055f, 1.0f};

}
