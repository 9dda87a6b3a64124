/*
 * Routes GestureDetector callbacks to one of two targets chosen by kind. For kind 0, onShowPress
 * starts the handler's repeat task, onSingleTapUp steps once when no task is held, most other
 * callbacks cancel the task, and every kind-0 callback returns false. For other kinds, each
 * callback returns true, and the view's scope controller is looked up before anything is done.
 * onDown selects the slot under the finger or clears every selection. onScroll then drags that
 * slot or posts a swipe or pan task, and onFling starts a fling only when no slot is selected, so
 * selectedSlot is the state that links the three.
 */
package app.session;

import app.device.SharedHelper;

import android.view.GestureDetector;
import android.view.MotionEvent;


import androidx.dynamicanimation.animation.FlingAnimation;
import androidx.dynamicanimation.animation.FloatValueHolder;

import app.render.FlingEndListener;
import app.render.TouchTask;
import app.render.PanTask;
import app.render.BaseGlSurfaceView;
import app.render.FlingUpdateListener;
import app.scope.ScopeController;
import app.sheet.SlideSheetBase;
import app.sheet.Slot;
import app.util.Check;

// kind 0 drives a DelayedTapHandler, any other kind drives a BaseGlSurfaceView
public final class TouchGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    public final int kind;
    /**
     * Cast on every call to DelayedTapHandler or BaseGlSurfaceView by kind, so a target of the
     * other type throws ClassCastException.
     */
    public final Object target;

    public TouchGestureListener(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                Check.checkNotNullParameter(motionEvent, "e");
                DelayedTapHandler delayedTapHandler = (DelayedTapHandler) this.target;
                // The callback runs once for the second tap (onSingleTapUp ran it for the first), then
                // any tap task submitted by onShowPress is cancelled.
                delayedTapHandler.callback.invoke();
                delayedTapHandler.cancelPending();
                return false;
            default:
                Check.checkNotNullParameter(motionEvent, "event");
                return true;
        }
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        // Each event inside the second tap of a double tap cancels a repeat task, so a held second
        // tap does not keep stepping.
        switch (this.kind) {
            case 0:
                Check.checkNotNullParameter(motionEvent, "e");
                ((DelayedTapHandler) this.target).cancelPending();
                return false;
            default:
                Check.checkNotNullParameter(motionEvent, "event");
                return true;
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent motionEvent) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                Check.checkNotNullParameter(motionEvent, "event");
                ((DelayedTapHandler) obj).cancelPending();
                return false;
            default:
                Check.checkNotNullParameter(motionEvent, "event");
                BaseGlSurfaceView baseGlSurfaceView = (BaseGlSurfaceView) obj;
                ScopeController controller = baseGlSurfaceView.getScopeRenderer().getScope();
                // With no controller nothing is selected or moved, but true is still returned so
                // the detector keeps tracking the gesture.
                if (controller != null) {
                    SlideSheetBase slideSheet = baseGlSurfaceView.getSlideSheet(controller);
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    Slot slot;
                    // finds the first slot under the touch point, or leaves null
                    search:
                    {
                        // Start slots are searched only while dragging and end slots only while
                        // expanded; start slots are checked first, so a point inside both a start
                        // and an end slot selects the start slot.
                        if (slideSheet.enabled) {
                            if (slideSheet.dragging) {
                                Slot[] startSlots = slideSheet.startSlots;
                                int length = startSlots.length;
                                for (int i = 0; i < length; i++) {
                                    slot = startSlots[i];
                                    if (slot.bounds.contains(x, y)) {
                                        break search;
                                    }
                                }
                            }
                            if (slideSheet.expanded) {
                                Slot[] endSlots = slideSheet.endSlots;
                                int length2 = endSlots.length;
                                for (int i = 0; i < length2; i++) {
                                    slot = endSlots[i];
                                    if (slot.bounds.contains(x, y)) {
                                        break search;
                                    }
                                }
                            }
                        }
                        // Reached only when neither loop found a slot or the sheet is disabled.
                        slot = null;
                    }
                    // onScroll and onFling read this selection for the rest of the gesture.
                    baseGlSurfaceView.selectedSlot = slot;
                    if (slot != null) {
                        slot.selected = true;
                    } else {
                        // With nothing under the finger, the selection flag on every start and end
                        // slot is cleared before the sheet is stopped.
                        SlideSheetBase clearedSheet = baseGlSurfaceView.getSlideSheet(controller);
                        for (Slot startSlot : clearedSheet.startSlots) {
                            startSlot.selected = false;
                        }
                        for (Slot endSlot : clearedSheet.endSlots) {
                            endSlot.selected = false;
                        }
                        clearedSheet.onStop();
                    }
                    baseGlSurfaceView.refresh();
                    baseGlSurfaceView.handleDown(controller, motionEvent);
                }
                return true;
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                Check.checkNotNullParameter(motionEvent, "event1");
                Check.checkNotNullParameter(motionEvent2, "event2");
                ((DelayedTapHandler) obj).cancelPending();
                return false;
            default:
                Check.checkNotNullParameter(motionEvent, "event1");
                Check.checkNotNullParameter(motionEvent2, "event2");
                BaseGlSurfaceView baseGlSurfaceView = (BaseGlSurfaceView) obj;
                ScopeController controller = baseGlSurfaceView.getScopeRenderer().getScope();
                // A fling runs only with no slot selected and a mostly horizontal velocity,
                // |velocityX| at least 1.5 times |velocityY|: velocityX 300 with velocityY 200
                // flings, with velocityY 201 it does not.
                if (controller != null && baseGlSurfaceView.selectedSlot == null && !(Math.abs(velocityX) < Math.abs(velocityY * 1.5d))) {
                    FloatValueHolder valueHolder = new FloatValueHolder();
                    FlingAnimation fling = new FlingAnimation(valueHolder);
                    fling.setStartVelocity(velocityX);
                    // The fling value runs in the negated offset, so it starts from minus the
                    // current offset.
                    float start = baseGlSurfaceView.getOffset(controller) * (-1.0f);
                    fling.setStartValue(start);
                    // The fling can move at most two view widths either way: width 500 and start
                    // -100 give the range -1100 to 900.
                    float lower = start - (baseGlSurfaceView.getWidth() << 1);
                    float upper = start + (baseGlSurfaceView.getWidth() << 1);
                    fling.setMinValue(lower);
                    fling.setMaxValue(upper);
                    float minChange = baseGlSurfaceView.getMinimumVisibleChange(controller);
                    // A zero or negative change is rejected before it reaches the animation.
                    if (minChange <= 0.0f) {
                        throw new IllegalArgumentException("Minimum visible change must be positive.");
                    }
                    // The value threshold becomes three quarters of the minimum visible change, e.g.
                    // 2 gives 1.5.
                    fling.setMinimumVisibleChange(minChange);
                    // The update listener gets the view so each animation frame can act on it.
                    FlingUpdateListener updateListener = new FlingUpdateListener(baseGlSurfaceView);
                    // Listeners must be registered before fling.start() is called; once it runs,
                    // adding an update listener throws. The same listener is registered only once.
                    fling.addUpdateListener(updateListener);
                    FlingEndListener endListener = new FlingEndListener();
                    fling.addEndListener(endListener);
                    fling.start();
                }
                return true;
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent motionEvent) {
        // Other kinds ignore long presses.
        switch (this.kind) {
            case 0:
                Check.checkNotNullParameter(motionEvent, "event");
                ((DelayedTapHandler) this.target).cancelPending();
                break;
            default:
                Check.checkNotNullParameter(motionEvent, "event");
                break;
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        // Kind 0 does not cancel here, so a repeat task keeps running while the finger moves
        // within the press.
        switch (this.kind) {
            case 0:
                Check.checkNotNullParameter(motionEvent, "event1");
                Check.checkNotNullParameter(motionEvent2, "event2");
                return false;
            default:
                Check.checkNotNullParameter(motionEvent, "event1");
                Check.checkNotNullParameter(motionEvent2, "event2");
                BaseGlSurfaceView baseGlSurfaceView = (BaseGlSurfaceView) this.target;
                ScopeController controller = baseGlSurfaceView.getScopeRenderer().getScope();
                if (controller != null) {
                    Slot slot = baseGlSurfaceView.selectedSlot;
                    // A slot selected in onDown is dragged using the first and current events.
                    if (slot != null) {
                        baseGlSurfaceView.dragSlot(controller, slot, motionEvent, motionEvent2);
                    } else if (Math.abs(distanceX) > Math.abs(distanceY * 1.5d)) {
                        SharedHelper.postSafely(new TouchTask(baseGlSurfaceView, controller, motionEvent, motionEvent2, distanceX, distanceY));
                    } else if (!controller.device.isPaused()) {
                        float y = motionEvent2.getY();
                        SharedHelper.postSafely(new PanTask(baseGlSurfaceView, controller, y, distanceX, distanceY));
                    }
                }
                return true;
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final void onShowPress(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                Check.checkNotNullParameter(motionEvent, "event");
                ((DelayedTapHandler) this.target).cancelPending();
                DelayedTapHandler delayedTapHandler = (DelayedTapHandler) this.target;
                // The callback runs on a pool thread, not the thread delivering touch events.
                delayedTapHandler.pendingTap = delayedTapHandler.executor.submit(() -> {
                    // One step at once; after slop tap timeouts of holding, one step every
                    // tapTimeout until cancelPending interrupts the task.
                    try {
                        delayedTapHandler.callback.invoke();
                        // With slop 5 and tapTimeout 80 the first wait is 400 ms; with slop 0
                        // repeating begins at once.
                        Thread.sleep(delayedTapHandler.slop * delayedTapHandler.tapTimeout);
                        // Checking the flag also stops the loop when the interrupt arrives while
                        // the callback is running instead of during a sleep.
                        while (!Thread.currentThread().isInterrupted()) {
                            delayedTapHandler.callback.invoke();
                            Thread.sleep(delayedTapHandler.tapTimeout);
                        }
                    } catch (InterruptedException interrupted) {
                        // Cancelled: the button was released.
                    }
                });
                break;
            default:
                Check.checkNotNullParameter(motionEvent, "event");
                break;
        }
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                Check.checkNotNullParameter(motionEvent, "event");
                ((DelayedTapHandler) this.target).cancelPending();
                return false;
            default:
                Check.checkNotNullParameter(motionEvent, "event");
                return true;
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                Check.checkNotNullParameter(motionEvent, "event");
                // When onShowPress already started a task, that task made the first step, so
                // stepping again here would double it.
                if (((DelayedTapHandler) this.target).pendingTap == null) {
                    ((DelayedTapHandler) this.target).callback.invoke();
                }
                break;
            default:
                Check.checkNotNullParameter(motionEvent, "event");
                return true;
        }
        return false;
    }
}
