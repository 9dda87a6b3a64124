package app.touch;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import app.channel.InputController;
import app.scope.ScopeController;
import xyz.zenlenex.scoppy.ui.view.WavePointRecordView;

/**
 * Touching (or dragging on) the record-position bar moves the Y-T view so that the touched part of
 * the record is in the middle of the screen. The bar spans pointCount samples; markerIndex is the
 * sample at the middle of the screen when the offset is 0 (the trigger). Nothing happens while the
 * view has no scope.
 */
public final class PlotTouchListener implements View.OnTouchListener {
    public final WavePointRecordView view;

    public PlotTouchListener(WavePointRecordView view) {
        this.view = view;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        ScopeController scoppy = this.view.getScoppy();
        int action = event.getActionMasked();
        if (scoppy == null || this.view.getWidth() <= 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE)) {
            return scoppy != null;
        }
        float touchedSample = event.getX() / this.view.getWidth() * this.view.pointCount;
        // The offset is in display points: the screen shows the window's samples over maxPoints
        // points, as FrameBuilder maps them.
        long sampleNanos = InputController.uiPoster.getCalibration(scoppy.host).getActiveMode().getTimeoutNanos();
        if (sampleNanos <= 0) {
            return true;
        }
        float samplesPerPoint = (float) scoppy.getSnapshot().screenSpan / sampleNanos / scoppy.getSnapshot().pointCount;
        if (samplesPerPoint <= 0.0f) {
            return true;
        }
        scoppy.setOffset((int) ((touchedSample - this.view.markerIndex) / samplesPerPoint));
        return true;
    }
}
