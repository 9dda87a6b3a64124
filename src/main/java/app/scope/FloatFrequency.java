package app.scope;

import java.text.DecimalFormat;

import app.device.SharedHelper;
import app.util.Check;
import app.util.Formats;

/**
 * Equality is approximate, through Check.approxEquals, and is not exact float equality.
 */
public final class FloatFrequency {
    public final float value;

    public FloatFrequency(float f) {
        this.value = f;
    }

    public static final String formatHz(float f) {
        DecimalFormat decimalFormat = Formats.INTEGER;
        return SharedHelper.formatWithUnit(f, 1, "Hz", false);
    }

    /**
     * Two values that differ slightly can still compare equal.
     */
    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (!(obj instanceof FloatFrequency) || !Check.approxEquals(this.value, ((FloatFrequency) obj).value)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return Float.floatToIntBits(this.value);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "FloatHz(value=" + this.value + ")";
    }
}
