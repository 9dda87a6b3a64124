/*
 * Turns presses on a button into calls of a callback, once per tap and repeatedly while the button
 * is held. The constructor resolves the timing, builds a GestureDetector with a kind-0
 * TouchGestureListener pointing back at this handler, and installs a touch listener built from
 * that detector and this handler. The listener's onShowPress submits a repeating task to the
 * shared background pool and stores its Future in pendingTap. Most other gesture callbacks end
 * that task through cancelPending.
 */
package app.session;

import android.view.GestureDetector;

import androidx.appcompat.widget.AppCompatButton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import kotlin.jvm.functions.Function0;
import util.BackgroundExecutor;

public final class DelayedTapHandler {
    public final Function0 callback;
    /**
     * Number of tapTimeout periods the repeat task waits after its first step before it starts
     * repeating.
     */
    public final long slop;
    public final long tapTimeout;
    public final ExecutorService executor = BackgroundExecutor.pool;
    /**
     * Future of the repeat task started by onShowPress, or null when none is held; onSingleTapUp
     * checks it to avoid an extra step.
     */
    public volatile Future pendingTap;

    public DelayedTapHandler(AppCompatButton view, long timeout, Function0 tapCallback, int defaults) {
        // set bits in defaults select the default timeout and slop
        long resolvedTimeout = (defaults & 2) != 0 ? 80L : timeout;
        long resolvedSlop = (defaults & 4) != 0 ? 5L : 0L;
        this.tapTimeout = resolvedTimeout;
        this.slop = resolvedSlop;
        this.callback = tapCallback;
        TouchGestureListener gestureListener = new TouchGestureListener(0, this);
        GestureDetector detector = new GestureDetector(view.getContext(), gestureListener);
        // Without long presses a held button keeps repeating instead of being cancelled by
        // onLongPress.
        detector.setIsLongpressEnabled(false);
        view.setOnTouchListener(new ProbeSettingsDialogFragment(detector, this));
    }

    /**
     * cancel(true) interrupts the task, so a Thread.sleep in its loop throws and the task ends;
     * clearing the field lets the next onSingleTapUp invoke the callback. Does nothing when no
     * task is held.
     */
    public final void cancelPending() {
        Future future = this.pendingTap;
        if (future != null) {
            future.cancel(true);
            this.pendingTap = null;
        }
    }
}
