/*
 * Extends the header behavior with touch tracking for vertical drags. It keeps the pointer being
 * followed, the last touch y, a touch slop loaded on first use and a velocity tracker.
 * onInterceptTouchEvent claims a move once, during a drag, the followed pointer has travelled more
 * than the slop from lastTouchY; other non-down events go to the velocity tracker and are not
 * intercepted. onTouchEvent switches to another pointer when a secondary one lifts, and on cancel
 * it resets dragging, the pointer id and the tracker. Its return value reports whether a drag is
 * in progress.
 */
package app.ui.behavior;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public abstract class TouchDragBehavior extends HeaderBehavior {
    /**
     * -1 means no pointer is followed.
     */
    public int activePointerId = -1;
    public boolean dragging;
    public int lastTouchY;
    /**
     * Stays -1 until the first intercept reads the scaled slop from ViewConfiguration.
     */
    public int touchSlop = -1;
    public VelocityTracker velocityTracker;

    public TouchDragBehavior() {
    }

    @Override // CoordinatorLayout.Behavior
    public final boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        if (this.touchSlop < 0) {
            this.touchSlop = ViewConfiguration.get(coordinatorLayout.getContext()).getScaledTouchSlop();
        }
        // Action 2 is ACTION_MOVE; only a drag already in progress can claim it here.
        if (motionEvent.getActionMasked() == 2 && this.dragging) {
            int i6 = this.activePointerId;
            if (i6 == -1) {
                return false;
            }
            // The id may no longer be in the event, e.g. after that pointer lifted; nothing is
            // intercepted then.
            int findPointerIndex = motionEvent.findPointerIndex(i6);
            if (findPointerIndex == -1) {
                return false;
            }
            int y6 = (int) motionEvent.getY(findPointerIndex);
            // Example: with a slop of 8 and lastTouchY 100, y 109 is intercepted and lastTouchY
            // becomes 109; y 108 is not intercepted.
            if (Math.abs(y6 - this.lastTouchY) > this.touchSlop) {
                this.lastTouchY = y6;
                return true;
            }
        }
        // Action 0 is ACTION_DOWN. Any other action, including moves below the slop, is recorded
        // in the velocity tracker when one exists and is not intercepted.
        if (motionEvent.getActionMasked() != 0) {
            VelocityTracker velocityTracker = this.velocityTracker;
            if (velocityTracker != null) {
                velocityTracker.addMovement(motionEvent);
            }
            return false;
        }
        this.activePointerId = -1;
        motionEvent.getX();
        motionEvent.getY();
        throw null;
    }

    @Override // CoordinatorLayout.Behavior
    public final boolean onTouchEvent(CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        int actionMasked = motionEvent.getActionMasked();
        int newPointerIndex = 1;
        handled:
        {
            // 1 is ACTION_UP, 3 is ACTION_CANCEL and 6 is ACTION_POINTER_UP. Actions other than
            // these and ACTION_MOVE skip the reset below.
            if (actionMasked != 1) {
                if (actionMasked == 2) {
                    int findPointerIndex2 = motionEvent.findPointerIndex(this.activePointerId);
                    if (findPointerIndex2 != -1) {
                        int y6 = (int) motionEvent.getY(findPointerIndex2);
                        this.lastTouchY = y6;
                        throw null;
                    }
                    return false;
                }
                if (actionMasked != 3) {
                    if (actionMasked != 6) {
                        break handled;
                    }
                    // A secondary pointer went up: follow the other one
                    if (motionEvent.getActionIndex() != 0) {
                        newPointerIndex = 0;
                    }
                    this.activePointerId = motionEvent.getPointerId(newPointerIndex);
                    // Adding 0.5 before the cast rounds to the nearest pixel, unlike the
                    // truncation used for moves.
                    this.lastTouchY = (int) (motionEvent.getY(newPointerIndex) + 0.5f);
                    break handled;
                }
            } else {
                VelocityTracker velocityTracker = this.velocityTracker;
                if (velocityTracker != null) {
                    velocityTracker.addMovement(motionEvent);
                    this.velocityTracker.computeCurrentVelocity(1000);
                    this.velocityTracker.getYVelocity(this.activePointerId);
                    throw null;
                }
            }
            // Reached on cancel, and on up when there is no tracker. It ends the drag, forgets the
            // pointer and recycles the tracker, so a later gesture starts fresh.
            this.dragging = false;
            this.activePointerId = -1;
            VelocityTracker velocityTracker2 = this.velocityTracker;
            if (velocityTracker2 != null) {
                velocityTracker2.recycle();
                this.velocityTracker = null;
            }
        }
        // Events that did not reset still go to the tracker.
        VelocityTracker velocityTracker3 = this.velocityTracker;
        if (velocityTracker3 != null) {
            velocityTracker3.addMovement(motionEvent);
        }
        // True while a drag is in progress, which tells the CoordinatorLayout the event was
        // consumed.
        return this.dragging;
    }

    public TouchDragBehavior(int i6) {
        super();
    }
}
