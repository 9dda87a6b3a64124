/*
 * Keeps a view at a vertical offset from its laid-out position, recorded in layoutTop and
 * layoutLeft, by moving it relative to where it currently is.
 */
package app.ui.behavior;

import android.view.View;

public final class OffsetHelper {
    public int layoutLeft;
    public int layoutTop;
    public int offset;
    public final View view;

    public OffsetHelper(View view) {
        this.view = view;
    }

    public final void applyOffsets() {
        int i6 = this.offset;
        View view = this.view;
        // Example: with layoutTop 100, a current top of 110 and an offset of 30, the view moves
        // down 20.
        int top = i6 - (view.getTop() - this.layoutTop);
        view.offsetTopAndBottom(top);
        view.offsetLeftAndRight(0 - (view.getLeft() - this.layoutLeft));
    }
}
