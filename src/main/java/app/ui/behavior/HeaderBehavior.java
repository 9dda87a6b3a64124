/*
 * CoordinatorLayout behavior that lays out its child normally and then shifts it by a stored
 * vertical offset through an OffsetHelper. onLayoutChild records the child's laid-out position as
 * the base and reapplies the current offset. It then applies pendingOffset, an offset requested
 * before any helper existed. Subclasses can replace layoutChild to change how the child is placed
 * before the offset is applied.
 */
package app.ui.behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class HeaderBehavior extends CoordinatorLayout.Behavior {
    public OffsetHelper offsetHelper;
    public int pendingOffset = 0;

    public HeaderBehavior() {
    }

    @Override // CoordinatorLayout.Behavior
    public boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View view, int i6) {
        layoutChild(coordinatorLayout, view, i6);
        if (this.offsetHelper == null) {
            this.offsetHelper = new OffsetHelper(view);
        }
        OffsetHelper offsetHelper = this.offsetHelper;
        View view2 = offsetHelper.view;
        offsetHelper.layoutTop = view2.getTop();
        offsetHelper.layoutLeft = view2.getLeft();
        this.offsetHelper.applyOffsets();
        int i7 = this.pendingOffset;
        if (i7 != 0) {
            OffsetHelper offsetHelper2 = this.offsetHelper;
            if (offsetHelper2.offset != i7) {
                offsetHelper2.offset = i7;
                offsetHelper2.applyOffsets();
            }
            this.pendingOffset = 0;
        }
        return true;
    }

    public void layoutChild(CoordinatorLayout coordinatorLayout, View view, int i6) {
        coordinatorLayout.onLayoutChild(view, i6);
    }

    public HeaderBehavior(int i6) {
        super();
    }
}
