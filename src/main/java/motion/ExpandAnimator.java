package motion;

import android.view.View;

/**
 * Moves an indicator part of the way from one view to another; fraction 0 is at start, 1 at end.
 */
public interface ExpandAnimator {
    void apply(View start, View end, float fraction);
}
