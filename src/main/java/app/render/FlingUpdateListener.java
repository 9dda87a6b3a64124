package app.render;

import androidx.dynamicanimation.animation.DynamicAnimation;

import app.device.SharedHelper;

/**
 * Each fling frame hands the animated position to the view's zoomScope on the background
 * executor.
 */
public final class FlingUpdateListener implements DynamicAnimation.OnAnimationUpdateListener {
    public final BaseGlSurfaceView view;

    public FlingUpdateListener(BaseGlSurfaceView view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(DynamicAnimation animation, float value, float velocity) {
        SharedHelper.postSafely(new ZoomTask(this.view, value, 0));
    }
}
