/*
 * Adds checkable state and collection position to the accessibility info of three kinds of
 * Material views, choosing the kind by variant. Variant 1 reports a MaterialButton's place in a
 * MaterialButtonToggleGroup as a one-row collection item along with its checked state. Variant 2
 * reports a CheckableImageButton's checkable and checked flags and also sets checked on its
 * accessibility events. Any other variant marks a NavigationMenuItemView checkable when its menu
 * item is. Every branch first lets the base delegate fill in the default info.
 */
package app.ui.behavior;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.internal.CheckableImageButton;
import com.google.android.material.internal.NavigationMenuItemView;

public final class ToggleAccessibilityDelegate extends AccessibilityDelegateCompat {
    public final int variant;
    public final Object target;

    /**
     * target must be the view type its variant expects, since each branch casts it without a
     * check.
     */
    public ToggleAccessibilityDelegate(int i6, Object obj) {
        super();
        this.variant = i6;
        this.target = obj;
    }

    @Override // AccessibilityDelegateCompat
    public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat nodeInfo) {
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfo.unwrap();
        int i6 = this.variant;
        Object obj = this.target;
        switch (i6) {
            default:
                super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                // A menu item view with no item data reports not checkable.
                accessibilityNodeInfo.setCheckable(((NavigationMenuItemView) obj).getItemData() != null && ((NavigationMenuItemView) obj).getItemData().isCheckable());
                return;
            case 1:
                super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                MaterialButtonToggleGroup materialButtonToggleGroup = (MaterialButtonToggleGroup) obj;
                materialButtonToggleGroup.getClass();
                // Position of the button among the counted buttons of the group, or -1
                int i8 = -1;
                if (view instanceof MaterialButton) {
                    int i9 = 0;
                    // Counting stops at the view itself, so only earlier buttons add to its index.
                    // Children that are not MaterialButtons, or that are gone, are
                    // not counted. A button not found among the children keeps -1.
                    for (int i10 = 0; i10 < materialButtonToggleGroup.getChildCount(); i10++) {
                        if (materialButtonToggleGroup.getChildAt(i10) == view) {
                            i8 = i9;
                            break;
                        }
                        if ((materialButtonToggleGroup.getChildAt(i10) instanceof MaterialButton) && materialButtonToggleGroup.getChildAt(i10).getVisibility() != View.GONE) {
                            i9++;
                        }
                    }
                }
                // Row 0 with a row span of 1, column i8 with a column span of 1, not a heading,
                // and selected when the button is checked. The cast requires the described view to
                // be a MaterialButton. Example: with children [button A, gone button, plain view,
                // button B], B gets column 1.
                nodeInfo.setCollectionItemInfo(AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(0, 1, i8, 1, false, ((MaterialButton) view).isChecked()));
                return;
            case 2:
                super.onInitializeAccessibilityNodeInfo(view, nodeInfo);
                CheckableImageButton checkableImageButton = (CheckableImageButton) obj;
                // Checkable comes from the button's checkable flag, independent of its current checked
                // state.
                accessibilityNodeInfo.setCheckable(checkableImageButton.isCheckable());
                accessibilityNodeInfo.setChecked(checkableImageButton.isChecked());
                return;
        }
    }

    @Override // AccessibilityDelegateCompat
    public final void onPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        switch (this.variant) {
            case 2:
                super.onPopulateAccessibilityEvent(view, accessibilityEvent);
                // Events carry the same checked state as the node info.
                accessibilityEvent.setChecked(((CheckableImageButton) this.target).isChecked());
                return;
            default:
                // Other variants add nothing to events.
                super.onPopulateAccessibilityEvent(view, accessibilityEvent);
                return;
        }
    }
}
