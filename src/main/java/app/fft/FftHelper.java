package app.fft;

import app.complex.Complex;

/**
 * In-place radix-2 forward FFT of Complex arrays. The result is not normalised (the caller's dB
 * scaling divides by n). Sine/cosine tables are cached and grown to the largest n seen; the
 * constructor's argument is the log2 of the first table size.
 */
public final class FftHelper {
    public double[] cosTable;
    public double[] sinTable;

    public FftHelper(int initialBits) {
        buildTables(1 << initialBits);
    }

    private void buildTables(int n) {
        int half = n / 2;
        this.cosTable = new double[half];
        this.sinTable = new double[half];
        for (int i = 0; i < half; i++) {
            this.cosTable[i] = Math.cos(2 * Math.PI * i / n);
            this.sinTable[i] = Math.sin(2 * Math.PI * i / n);
        }
    }

    /** Transforms the first n entries of data; n must be a power of two. */
    public final void fft(Complex[] data, int n) {
        if (n < 2) {
            return;
        }
        if (Integer.highestOneBit(n) != n) {
            throw new IllegalArgumentException("FFT length must be a power of two: " + n);
        }
        if (this.cosTable.length * 2 < n) {
            buildTables(n);
        }
        // Bit-reversal permutation.
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                Complex t = data[i];
                data[i] = data[j];
                data[j] = t;
            }
        }
        // Butterflies; the table step turns the cached n-point twiddles into len-point ones.
        int tableN = this.cosTable.length * 2;
        for (int len = 2; len <= n; len <<= 1) {
            int halfLen = len >> 1;
            int step = tableN / len;
            for (int start = 0; start < n; start += len) {
                for (int k = 0; k < halfLen; k++) {
                    double wr = this.cosTable[k * step];
                    double wi = -this.sinTable[k * step];
                    Complex a = data[start + k];
                    Complex b = data[start + k + halfLen];
                    double tr = b.real * wr - b.imag * wi;
                    double ti = b.real * wi + b.imag * wr;
                    b.real = a.real - tr;
                    b.imag = a.imag - ti;
                    a.real += tr;
                    a.imag += ti;
                }
            }
        }
    }
}
