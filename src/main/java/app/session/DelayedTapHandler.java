package app.session;

import androidx.appcompat.widget.s_2;

import d.c0_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import app.controls.TapCallback;
import util.BackgroundExecutor;

public final class DelayedTapHandler {
    public final e4.a_2 callback;
    public final long slop;
    public final long tapTimeout;
    public final ExecutorService executor = BackgroundExecutor.pool;
    /**
     * Null when no tap task is waiting; volatile so the latest Future is visible across threads.
     */
    public volatile Future pendingTap;

    public DelayedTapHandler(s_2 view, long timeout, TapCallback tapCallback, int defaults) {
        // set bits in defaults select the default timeout and slop
        long resolvedTimeout = (defaults & 2) != 0 ? 80L : timeout;
        // Slop ignores every argument: it is 5 with bit 4 set and 0 otherwise.
        long resolvedSlop = (defaults & 4) != 0 ? 5L : 0L;
        this.tapTimeout = resolvedTimeout;
        this.slop = resolvedSlop;
        this.callback = tapCallback;
        TouchGestureListener gestureListener = new TouchGestureListener(0, this);
        c0_2 detector = new c0_2(view.getContext(), gestureListener);
        detector.t();
        view.setOnTouchListener(new ProbeSettingsDialogFragment(detector, this));
    }

    public final void cancelPending() {
        Future future = this.pendingTap;
        if (future != null) {
            // cancel(true) may interrupt a running task. Clearing the field lets onSingleTapUp
            // report taps directly again.
            future.cancel(true);
            this.pendingTap = null;
        }
    }
}
