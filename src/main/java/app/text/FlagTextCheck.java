/*
 * A boolean-flag text check. matches takes its answer from a direction detector held as the
 * delegate when one is present, and from the flag alone otherwise; measure, setValue and update
 * all throw UnsupportedOperationException.
 */
package app.text;

import app.device.SharedHelper;

public final class FlagTextCheck extends TextCheck {
    public final boolean enabled;

    public FlagTextCheck(SharedHelper delegate, boolean enabled) {
        super(delegate);
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Rejects null text or a start outside 0..length. A detector result of 0 gives true and 1
     * gives false; any other value, like a missing detector, falls back to the flag.
     */
    public final boolean matches(CharSequence charSequence, int start) {
        if (charSequence == null || start < 0 || charSequence.length() - start < 0) {
            throw new IllegalArgumentException();
        }
        DirectionDetector directionDetector = (DirectionDetector) this.delegate;
        if (directionDetector == null) {
            return isEnabled();
        }
        int result = directionDetector.detectDirection(charSequence, start);
        if (result != 0) {
            if (result != 1) {
                return isEnabled();
            }
            return false;
        }
        return true;
    }

    // A flag check only answers isEnabled()
    public final float measure(Object value) {
        throw new UnsupportedOperationException();
    }

    public final void setValue(float value, Object target) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void update() {
        throw new UnsupportedOperationException();
    }
}
