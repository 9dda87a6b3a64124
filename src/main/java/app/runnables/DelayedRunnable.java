package app.runnables;

import app.channel.AcquisitionFlags;

/**
 * A Runnable the shrinker merged. Kind 2 (SpinnerSelectedListener, 1 s after an XY channel was
 * changed) asks the XY renderer to rebuild its points from the new channel pair once their samples
 * have arrived: XyDrawer rebuilds while the sequence flag is set and clears it afterwards.
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;

    public DelayedRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
    }
}
