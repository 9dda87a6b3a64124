package app.session;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of an auto-repeat button: gestures go to the detector, and lifting the finger (or
 * a cancelled touch) stops the repeating task.
 */
public final class ProbeSettingsDialogFragment implements View.OnTouchListener {
    public final GestureDetector detector;
    public final DelayedTapHandler handler;

    public ProbeSettingsDialogFragment(GestureDetector detector, DelayedTapHandler handler) {
        this.detector = detector;
        this.handler = handler;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        this.detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            this.handler.cancelPending();
        }
        return true;
    }
}
