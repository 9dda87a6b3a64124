/*
 * Accessibility delegate for a NestedScrollView that presents it as a plain ScrollView.
 * scrollRange, the distance the content can travel, decides whether the view reports itself
 * scrollable, the maximum vertical scroll it reports, which scroll actions it offers and where a
 * page scroll stops.
 */
package app.widget;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ScrollView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;
import androidx.core.view.accessibility.AccessibilityRecordCompat;
import androidx.core.widget.NestedScrollView;

public final class ScrollViewAccessibilityDelegate extends AccessibilityDelegateCompat {
   /**
    * How far the view scrolls: the first child's height with its vertical margins, less the
    * space inside the padding; 0 without a child.
    */
   private static int scrollRange(NestedScrollView v) {
      if (v.getChildCount() <= 0) {
         return 0;
      }
      View child = v.getChildAt(0);
      NestedScrollView.LayoutParams lp = (NestedScrollView.LayoutParams) child.getLayoutParams();
      int childSize = child.getHeight() + lp.topMargin + lp.bottomMargin;
      int parentSpace = v.getHeight() - v.getPaddingTop() - v.getPaddingBottom();
      return Math.max(0, childSize - parentSpace);
   }

   @Override
   public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent event) {
      super.onInitializeAccessibilityEvent(view, event);
      NestedScrollView v = (NestedScrollView) view;
      event.setClassName(ScrollView.class.getName());
      boolean canScroll = scrollRange(v) > 0;
      event.setScrollable(canScroll);
      event.setScrollX(v.getScrollX());
      event.setScrollY(v.getScrollY());
      AccessibilityRecordCompat.setMaxScrollX(event, v.getScrollX());
      AccessibilityRecordCompat.setMaxScrollY(event, scrollRange(v));
   }

   @Override
   public final void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
      super.onInitializeAccessibilityNodeInfo(view, info);
      AccessibilityNodeInfo nodeInfo = info.unwrap();
      NestedScrollView v = (NestedScrollView) view;
      nodeInfo.setClassName(ScrollView.class.getName());
      // A disabled view, or one whose content fits, offers no scroll actions; backward and up
      // appear only when scrolled away from the top, forward and down only while scrollY is below
      // the range.
      if (v.isEnabled()) {
         int range = scrollRange(v);
         if (range > 0) {
            nodeInfo.setScrollable(true);
            if (v.getScrollY() > 0) {
               info.addAction(AccessibilityActionCompat.ACTION_SCROLL_BACKWARD);
               info.addAction(AccessibilityActionCompat.ACTION_SCROLL_UP);
            }

            if (v.getScrollY() < range) {
               info.addAction(AccessibilityActionCompat.ACTION_SCROLL_FORWARD);
               info.addAction(AccessibilityActionCompat.ACTION_SCROLL_DOWN);
            }
         }
      }
   }

   @Override
   public final boolean performAccessibilityAction(View view, int action, Bundle args) {
      // The base delegate gets the first chance; only actions it does not handle are treated as
      // scrolls.
      if (super.performAccessibilityAction(view, action, args)) {
         return true;
      }
      NestedScrollView v = (NestedScrollView) view;
      if (!v.isEnabled()) {
         return false;
      } else {
         int height = v.getHeight();
         Rect rect = new Rect();
         // Without a transform, the visible on-screen height replaces the full height, so a view
         // partly off screen pages by what is actually shown.
         if (v.getMatrix().isIdentity() && v.getGlobalVisibleRect(rect)) {
            height = rect.height();
         }

         int target;
         // Action 4096, AccessibilityNodeInfo's scroll-forward, and the scroll-down id page down
         // by the height inside the padding, capped at the range; 8192 and scroll-up page up,
         // floored at 0; anything else is declined. For example, height 800 with 20 padding on
         // each side gives a page of 760, so scrollY 1000 with range 1500 stops at 1500.
         if (action == 4096 || action == android.R.id.accessibilityActionScrollDown) {
            int page = height - v.getPaddingBottom() - v.getPaddingTop();
            target = Math.min(v.getScrollY() + page, scrollRange(v));
         } else {
            if (action != 8192) {
               if (action != android.R.id.accessibilityActionScrollUp) {
                  return false;
               }

               int page = height - v.getPaddingBottom() - v.getPaddingTop();
               target = Math.max(v.getScrollY() - page, 0);
            } else {
            int page = height - v.getPaddingBottom() - v.getPaddingTop();
            target = Math.max(v.getScrollY() - page, 0);
            }
         }

         if (target != v.getScrollY()) {
            // The dx of -scrollX also returns the view to horizontal 0; an action that cannot
            // move, such as forward at the end, returns false.
            v.smoothScrollBy(0 - v.getScrollX(), target - v.getScrollY());
            return true;
         } else {
            return false;
         }
      }
}
}
