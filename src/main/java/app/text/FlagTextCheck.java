package app.text;

import app.device.SharedHelper;

/**
 * Always answers with the flag fixed at construction. When it has a delegate, matches asks the
 * delegate first.
 */
public final class FlagTextCheck extends TextCheck {
    public final boolean enabled;

    public FlagTextCheck(SharedHelper delegate, boolean enabled) {
        super(delegate);
        this.enabled = enabled;
    }

    @Override
    public final boolean isEnabled() {
        return this.enabled;
    }

    // A flag check only answers isEnabled()
    @Override
    public final float measure(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void setValue(float value, Object target) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void update() {
        throw new UnsupportedOperationException();
    }
}
