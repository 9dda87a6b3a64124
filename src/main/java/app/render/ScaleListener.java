/*
 * Turns pinch gestures on the surface view into zoom steps for the current scope. A pinch wider
 * than tall posts a ZoomStepTask for the horizontal axis. A taller pinch posts a ZoomTraceTask for
 * the calibration's current range, unless the scope's device reports secondary. Events are thinned
 * by a shared counter and by comparing the span with the stored one, which onScaleBegin seeds and
 * onScale updates.
 */
package app.render;

import android.view.ScaleGestureDetector;

import app.channel.Channel;
import app.channel.InputController;
import app.device.SharedHelper;
import app.scope.ScopeController;
import util.BackgroundExecutor;
import app.util.Check;

import java.util.concurrent.ScheduledExecutorService;

public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    /**
     * Spans seen at the last event that acted, or at the start of the pinch.
     */
    public float lastSpanX;
    public float lastSpanY;
    /**
     * Shared by both axes and never reset, so switching axis continues the same count.
     */
    public int frameCounter;
    public final BaseGlSurfaceView view;

    public ScaleListener(BaseGlSurfaceView baseGlSurfaceView) {
        super();
        this.view = baseGlSurfaceView;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        Check.checkParameter(scaleGestureDetector, "detector");
        BaseGlSurfaceView baseGlSurfaceView = this.view;
        ScopeController scope = baseGlSurfaceView.getScopeRenderer().getScope();
        // With no scope attached the gesture is still consumed, but nothing happens.
        if (scope == null) {
            return true;
        }
        float spanX = scaleGestureDetector.getCurrentSpanX();
        float spanY = scaleGestureDetector.getCurrentSpanY();
        ScheduledExecutorService scheduledExecutorService;
        if (spanX > spanY) {
            // act on every fifth horizontal scale event only; the event that begins the pinch
            // has the span onScaleBegin saw, so it has not moved either way
            if (spanX == this.lastSpanX || this.frameCounter++ % 5 != 0) {

                return true;
            }
            // A growing span gives step -1 and a shrinking one +1; e.g. last 300 and now 340 posts
            // a ZoomStepTask with -1.
            boolean expandX = !(spanX > this.lastSpanX);
            scheduledExecutorService = BackgroundExecutor.executor;
            SharedHelper.postSafely(new ZoomStepTask(baseGlSurfaceView, scope, expandX?1:-1));
        } else if (!scope.device.isSecondary()) {
            // act on every second vertical scale event only
            if (spanY == this.lastSpanY || this.frameCounter++ % 2 != 0) {
                return true;
            }
            // The trace to zoom is the calibration's current range for the scope's host;
            // ZoomTraceTask does nothing if it is null.
            Channel traceViewModel = InputController.uiPoster.getCalibration(scope.host).getCurrentRange();

            boolean expandY = !(spanY > this.lastSpanY);
            scheduledExecutorService = BackgroundExecutor.executor;
            SharedHelper.postSafely(new ZoomTraceTask(traceViewModel, baseGlSurfaceView, scope, expandY?1:-1));
        }

        // Reached after a posted zoom, or for a taller pinch on a secondary device; skipped events
        // return early and keep the older span for the next comparison.
        this.lastSpanX = scaleGestureDetector.getCurrentSpanX();
        this.lastSpanY = scaleGestureDetector.getCurrentSpanY();
        return true;
    }

    @Override
    public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        Check.checkParameter(scaleGestureDetector, "detector");
        this.lastSpanX = scaleGestureDetector.getCurrentSpanX();
        this.lastSpanY = scaleGestureDetector.getCurrentSpanY();
        return true;
    }

    @Override
    public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
        Check.checkParameter(scaleGestureDetector, "detector");
        super.onScaleEnd(scaleGestureDetector);
    }
}
