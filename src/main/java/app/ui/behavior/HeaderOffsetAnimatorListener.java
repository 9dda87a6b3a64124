/*
 * Receives each frame of a ValueAnimator and applies it to one of two owners, chosen by variant.
 * For variant 0 the animated Integer becomes the HeaderBehavior's offset, and the scroll-forward
 * and scroll-backward accessibility actions are removed from the coordinator layout on every
 * frame. Otherwise the animated fraction is passed, with parent and target, to
 * ExpandAnimator.apply.
 */
package app.ui.behavior;

import android.animation.ValueAnimator;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import motion.ExpandAnimator;

/**
 * Shared update listener for two animations. Variant 0 treats owner as a HeaderBehavior and parent
 * as a CoordinatorLayout. Any other variant treats owner as an ExpandAnimator.
 */
public final class HeaderOffsetAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int variant;
    public final Object owner;
    public final View parent;
    public final View target;

    /**
     * The constructor takes variant, parent, target and owner in that order, which differs from
     * the field order.
     */
    public HeaderOffsetAnimatorListener(int i6, View view, View view2, Object obj) {
        this.variant = i6;
        this.owner = obj;
        this.parent = view;
        this.target = view2;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int i6 = this.variant;
        View view = this.target;
        Object obj = this.owner;
        View view2 = this.parent;
        switch (i6) {
            case 0:
                HeaderBehavior baseBehavior = (HeaderBehavior) obj;
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) view2;
                // The animator must produce Integer values, e.g. one built with ofInt, or this
                // cast fails.
                int intValue = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                baseBehavior.getClass();
                OffsetHelper offsetHelper = baseBehavior.offsetHelper;
                // Current offset, or 0 when the behavior has no helper yet.
                int i7 = (offsetHelper != null ? offsetHelper.offset : 0) + 0;
                if (i7 >= Integer.MIN_VALUE && i7 <= Integer.MAX_VALUE) {
                    if (intValue < Integer.MIN_VALUE) {
                        intValue = Integer.MIN_VALUE;
                    } else if (intValue > Integer.MAX_VALUE) {
                        intValue = Integer.MAX_VALUE;
                    }
                    // Writing only on change skips a view move when the value repeats.
                    if (i7 != intValue) {
                        // As in onLayoutChild: moved at once once laid out, else on the next layout.
                        if (offsetHelper != null) {
                            offsetHelper.offset = intValue;
                            offsetHelper.applyOffsets();
                        } else {
                            baseBehavior.pendingOffset = intValue;
                        }
                    }
                }
                // Both actions are removed after every frame, so neither is left on the layout
                // while the animation runs.
                ViewCompat.removeAccessibilityAction(coordinatorLayout, AccessibilityActionCompat.ACTION_SCROLL_FORWARD.getId());
                ViewCompat.removeAccessibilityAction(coordinatorLayout, AccessibilityActionCompat.ACTION_SCROLL_BACKWARD.getId());
                return;
            default:
                ExpandAnimator expandAnimator = (ExpandAnimator) obj;
                // Uses the fraction rather than the animated value, so this variant works with any
                // value type.
                float animatedFraction = valueAnimator.getAnimatedFraction();
                expandAnimator.apply(view2, view, animatedFraction);
                return;
        }
    }
}
