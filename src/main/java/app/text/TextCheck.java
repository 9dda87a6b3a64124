package app.text;

import app.device.SharedHelper;

import androidx.activity.b_2;

import java.util.concurrent.ScheduledExecutorService;

import util.BackgroundExecutor;

/**
 * The single delegate field serves two roles. matches casts it to a DirectionDetector, and
 * scheduleUpdate posts it as a Runnable.
 */
public abstract class TextCheck {
    public final Object delegate;

    public TextCheck() {
        this.delegate = new b_2(12, this);
    }

    public TextCheck(Object delegate) {
        this.delegate = delegate;
    }

    public abstract boolean isEnabled();

    public abstract float measure(Object value);

    public void reset() {
    }

    public abstract void setValue(float value, Object target);

    public final boolean matches(CharSequence charSequence, int start) {
        // start must lie within the text. A start past the end makes length - start negative and
        // is rejected.
        if (charSequence == null || start < 0 || charSequence.length() - start < 0) {
            throw new IllegalArgumentException();
        }
        DirectionDetector directionDetector = (DirectionDetector) this.delegate;
        if (directionDetector == null) {
            return isEnabled();
        }
        // The detector's answer decides first: 0 means true, 1 means false. Any other result, or
        // having no detector at all, falls back to isEnabled().
        int result = directionDetector.detect(charSequence, start);
        if (result != 0) {
            if (result != 1) {
                return isEnabled();
            }
            return false;
        }
        return true;
    }

    public final void scheduleUpdate() {
        ScheduledExecutorService scheduledExecutorService = BackgroundExecutor.executor;
        // On the main thread update() runs at once. From any other thread the delegate is posted
        // to the main thread instead.
        if (SharedHelper.isMainThread()) {
            update();
        } else {
            SharedHelper.runOnMainThread((Runnable) this.delegate);
        }
    }

    public abstract void update();
}
