package app.text;

import app.device.SharedHelper;



/**
 * The single delegate field serves two roles. FlagTextCheck.matches casts it to a
 * DirectionDetector, and scheduleUpdate posts it as a Runnable.
 */
public abstract class TextCheck {
    public final Object delegate;

    public TextCheck() {
        this.delegate = (Runnable) this::update;
    }

    public TextCheck(Object delegate) {
        this.delegate = delegate;
    }

    public void reset() {
    }

    public final void scheduleUpdate() {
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
