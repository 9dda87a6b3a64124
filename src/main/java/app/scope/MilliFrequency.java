package app.scope;

import java.text.DecimalFormat;

import app.util.Formats;

/**
 * Whole millihertz units, as shown by the "m" suffix used below 1000.
 */
public final class MilliFrequency {
    public final long value;

    public MilliFrequency(long j) {
        this.value = j;
    }

    public static String describe(long j) {
        return "MilliHz(value=" + j + ")";
    }

    /**
     * Example: 1500 gives 1.5 with no prefix. 2500000 becomes 2500 after dividing by 1000, then
     * 2.5 with "k". 1234567 becomes 1234, then 1.234k, because the lower digits are dropped.
     */
    public static final String formatScaled(long j, String unit) {
        int divisor = 1;
        float f;
        String suffix;
        if (j < 1000L && j > -1000L) {
            f = 1.0f;
            suffix = "m";
        } else if (j < 1000000L && j > -1000000L) {
            f = 1000.0f;
            suffix = "";
        } else {
            if (j < 1000000000L && j > -1000000000L) {
                divisor = 1000;
                suffix = "k";
            } else if (j < 1000000000000L && j > -1000000000000L) {
                divisor = 1000000;
                suffix = "M";
            } else {
                divisor = 1000000000;
                suffix = "G";
            }
            f = 1000.0f;
        }
        // integer division by the divisor first, then scaling by f
        float f3 = j / divisor / f;
        // Negative values and values of 10 or more use INTEGER format; values from 0 up to 10 use
        // DECIMAL.
        DecimalFormat decimalFormat = (f3 < 0.0f || f3 >= 10.0f) ? Formats.INTEGER : Formats.DECIMAL;
        return decimalFormat.format(Float.valueOf(f3)) + suffix + unit;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof MilliFrequency) || this.value != ((MilliFrequency) obj).value) {
            return false;
        }
        return true;
    }

    /**
     * Same long folding as BaudRate.hashCode.
     */
    @Override
    public final int hashCode() {
        long j = this.value;
        return ((int) (j >>> 32)) ^ ((int) j);
    }

    @Override
    public final String toString() {
        return describe(this.value);
    }
}
