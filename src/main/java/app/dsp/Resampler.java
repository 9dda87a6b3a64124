package app.dsp;

/**
 * Windowed-sinc (Hann) interpolation kernel. table[r] holds the taps weights for a fractional
 * source position r / phases (phases + 1 rows, so a fraction rounded up to 1 still has a row).
 * A position p (already scaled and shifted by taps) reads input[offset + (int) p + t] for t in
 * [0, taps), which centres the window on the source sample.
 */
public final class Resampler {
    public final int taps = 16;
    public final int phases = 128;
    public final int offset = 1 - taps - taps / 2;
    public final float[][] table;

    public Resampler() {
        this.table = new float[phases + 1][taps];
        int center = taps / 2 - 1;
        double halfWidth = taps / 2.0;
        for (int r = 0; r <= phases; r++) {
            double frac = (double) r / phases;
            for (int t = 0; t < taps; t++) {
                double x = frac + center - t;
                double sinc = x == 0.0 ? 1.0 : Math.sin(Math.PI * x) / (Math.PI * x);
                double window = Math.abs(x) >= halfWidth ? 0.0 : 0.5 + 0.5 * Math.cos(Math.PI * x / halfWidth);
                this.table[r][t] = (float) (sinc * window);
            }
        }
    }

    /**
     * The value at source position pos * scale (shifted by shift). Inputs outside [0, size) count
     * as missing; a window that fits (start within [0, lastStart]) is summed without checks.
     */
    public final float interpolate(double scale, double shift, int lastStart, int size, float[] input, double pos) {
        double p = pos * scale + shift;
        int whole = (int) p;
        int src = this.offset + whole;
        double frac = p - whole;
        int phase = (int) ((frac < 0.0 ? frac + 1.0 : frac) * this.phases + 0.5);
        float[] kernel = this.table[phase];
        float sum = 0.0F;
        if (src >= 0 && src <= lastStart) {
            for (int t = 0; t < this.taps; t++) {
                sum += input[src + t] * kernel[t];
            }
        } else {
            for (int t = 0; t < this.taps; t++) {
                int s = src + t;
                if (s >= 0 && s < size) {
                    sum += input[s] * kernel[t];
                }
            }
        }
        return sum;
    }
}
