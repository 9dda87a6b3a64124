package app.render;

import androidx.dynamicanimation.animation.DynamicAnimation;

/**
 * End of a fling. The position was already applied frame by frame, so nothing is left to do.
 */
public final class FlingEndListener implements DynamicAnimation.OnAnimationEndListener {
    @Override
    public final void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity) {
    }
}
