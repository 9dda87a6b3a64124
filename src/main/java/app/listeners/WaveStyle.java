package app.listeners;

/**
 * Immutable holder of drawing parameters. The color array is kept as passed, so later writes to it
 * show through.
 */
public final class WaveStyle {
    public final short code;
    public final float[] color;
    public final float strokeWidth;
    public final float alpha;
    public final int maxPoints;
    public final long windowNanos;
    public final long timestampNanos;
    public final int capacity;

    public WaveStyle(short code, float[] color, float strokeWidth, float alpha, int maxPoints, long windowNanos, long timestampNanos, int capacity) {
        this.code = code;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.alpha = alpha;
        this.maxPoints = maxPoints;
        this.windowNanos = windowNanos;
        this.timestampNanos = timestampNanos;
        this.capacity = capacity;
    }

    /**
     * Shared static arrays with RGBA components in 0 to 1; writing into one changes it for every
     * user.
     */
    public static final float[] RED_RGBA = {1.0f, 0.0f, 0.0f, 0.99f};
    public static final float[] ORANGE_RGBA = {0.996f, 0.565f, 0.055f, 1.0f};

}
