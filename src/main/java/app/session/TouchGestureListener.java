package app.session;

import app.device.SharedHelper;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

import app.render.FlingEndListener;
import app.render.TouchTask;
import app.render.PanTask;
import app.render.BaseGlSurfaceView;
import app.render.FlingUpdateListener;
import util.BackgroundExecutor;
import app.scope.ScopeController;
import app.sheet.SlideSheetBase;
import app.sheet.Slot;

// kind 0 drives a DelayedTapHandler, any other kind drives a BaseGlSurfaceView
public final class TouchGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    public final int kind;
    public final Object target;

    /**
     * target must match kind: a DelayedTapHandler for 0, a BaseGlSurfaceView otherwise, or the
     * cast in each callback throws ClassCastException.
     */
    public TouchGestureListener(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                x3.a_2.i(motionEvent, "e");
                DelayedTapHandler delayedTapHandler = (DelayedTapHandler) this.target;
                // The callback runs once per tap of the double tap, then any tap task submitted by
                // onShowPress is cancelled.
                delayedTapHandler.callback.a();
                delayedTapHandler.callback.a();
                delayedTapHandler.cancelPending();
                return false;
            default:
                x3.a_2.i(motionEvent, "event");
                return true;
        }
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTapEvent(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                x3.a_2.i(motionEvent, "e");
                ((DelayedTapHandler) this.target).cancelPending();
                return false;
            default:
                x3.a_2.i(motionEvent, "event");
                return true;
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onDown(MotionEvent motionEvent) {
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                x3.a_2.i(motionEvent, "event");
                ((DelayedTapHandler) obj).cancelPending();
                return false;
            default:
                x3.a_2.i(motionEvent, "event");
                BaseGlSurfaceView baseGlSurfaceView = (BaseGlSurfaceView) obj;
                // With no active controller the press is still consumed, but nothing is selected
                // or forwarded.
                ScopeController controller = baseGlSurfaceView.getScopeRenderer().getActiveController();
                if (controller != null) {
                    SlideSheetBase slideSheet = baseGlSurfaceView.getSlideSheet(controller);
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    Slot slot;
                    // finds the first slot under the touch point, or leaves null
                    search:
                    {
                        // Start slots are searched only while dragging and end slots only while
                        // expanded. A start slot hit wins over an overlapping end slot, and a
                        // disabled sheet never yields a slot.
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
                        slot = null;
                    }
                    // onFling and onScroll check selectedSlot later to tell a slot drag from a
                    // pan.
                    baseGlSurfaceView.selectedSlot = slot;
                    if (slot != null) {
                        slot.selected = true;
                    } else {
                        // A miss clears the selected flag on every slot of both rows before the
                        // sheet is notified.
                        SlideSheetBase clearedSheet = baseGlSurfaceView.getSlideSheet(controller);
                        for (Slot startSlot : clearedSheet.startSlots) {
                            startSlot.selected = false;
                        }
                        for (Slot endSlot : clearedSheet.endSlots) {
                            endSlot.selected = false;
                        }
                        clearedSheet.onSelectionCleared();
                    }
                    // Redraws with the new selection before the press is passed on to handleDown.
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
                x3.a_2.i(motionEvent, "event1");
                x3.a_2.i(motionEvent2, "event2");
                ((DelayedTapHandler) obj).cancelPending();
                return false;
            default:
                x3.a_2.i(motionEvent, "event1");
                x3.a_2.i(motionEvent2, "event2");
                BaseGlSurfaceView baseGlSurfaceView = (BaseGlSurfaceView) obj;
                ScopeController controller = baseGlSurfaceView.getScopeRenderer().getActiveController();
                // A fling runs only with no slot selected and a horizontally dominant velocity,
                // |velocityX| >= 1.5 × |velocityY|. With velocityX 300 and velocityY 200 it
                // starts; with velocityY 201 it is ignored.
                if (controller != null && baseGlSurfaceView.selectedSlot == null && !(Math.abs(velocityX) < Math.abs(velocityY * 1.5d))) {
                    p0.l_2 valueHolder = new p0.l_2();
                    p0.k_2 fling = new p0.k_2(valueHolder);
                    fling.a = velocityX;
                    // The fling works on the negated view offset and may travel at most two view
                    // widths either way. A 1080 px wide view gives start ± 2160.
                    float start = baseGlSurfaceView.getOffset(controller) * (-1.0f);
                    fling.b = start;
                    fling.c = true;
                    float lower = start - (baseGlSurfaceView.getWidth() << 1);
                    float upper = start + (baseGlSurfaceView.getWidth() << 1);
                    fling.h = lower;
                    fling.g = upper;
                    float minChange = baseGlSurfaceView.getMinimumVisibleChange(controller);
                    // A zero or negative minimum visible change is rejected before anything is set
                    // up.
                    if (minChange <= 0.0f) {
                        throw new IllegalArgumentException("Minimum visible change must be positive.");
                    }
                    fling.j = minChange;
                    // The threshold is three quarters of the minimum visible change, e.g. 2 gives
                    // 1.5.
                    float threshold = minChange * 0.75f;
                    fling.d(threshold);
                    FlingUpdateListener updateListener = new FlingUpdateListener(baseGlSurfaceView);
                    // Listeners must be registered before fling.b() is called; once f is set,
                    // adding an update listener throws.
                    if (fling.f) {
                        throw new UnsupportedOperationException("Error: Update listeners must be added beforethe animation.");
                    }
                    ArrayList arrayList = fling.l;
                    // contains keeps the same listener from being registered twice.
                    if (!arrayList.contains(updateListener)) {
                        arrayList.add(updateListener);
                    }
                    FlingEndListener endListener = new FlingEndListener();
                    ArrayList arrayList2 = fling.k;
                    if (!arrayList2.contains(endListener)) {
                        arrayList2.add(endListener);
                    }
                    fling.b();
                }
                return true;
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final void onLongPress(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                x3.a_2.i(motionEvent, "event");
                ((DelayedTapHandler) this.target).cancelPending();
                break;
            default:
                x3.a_2.i(motionEvent, "event");
                break;
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        switch (this.kind) {
            case 0:
                x3.a_2.i(motionEvent, "event1");
                x3.a_2.i(motionEvent2, "event2");
                // Scrolling leaves a tap task submitted by onShowPress in place.
                return false;
            default:
                x3.a_2.i(motionEvent, "event1");
                x3.a_2.i(motionEvent2, "event2");
                BaseGlSurfaceView baseGlSurfaceView = (BaseGlSurfaceView) this.target;
                ScopeController controller = baseGlSurfaceView.getScopeRenderer().getActiveController();
                if (controller != null) {
                    // A selected slot turns every scroll into a drag of that slot, whatever the
                    // direction.
                    Slot slot = baseGlSurfaceView.selectedSlot;
                    if (slot != null) {
                        baseGlSurfaceView.dragSlot(controller, slot, motionEvent, motionEvent2);
                    } else if (Math.abs(distanceX) > Math.abs(distanceY * 1.5d)) {
                        ScheduledExecutorService scheduledExecutorService = BackgroundExecutor.scheduler;
                        SharedHelper.postSafely(new TouchTask(baseGlSurfaceView, controller, motionEvent, motionEvent2, distanceX, distanceY));
                    } else if (!controller.device.isPaused()) {
                        float y = motionEvent2.getY();
                        ScheduledExecutorService scheduledExecutorService2 = BackgroundExecutor.scheduler;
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
                x3.a_2.i(motionEvent, "event");
                ((DelayedTapHandler) this.target).cancelPending();
                DelayedTapHandler delayedTapHandler = (DelayedTapHandler) this.target;
                // Cancelling first keeps at most one tap task pending, and the Future is kept so
                // later events can cancel it.
                delayedTapHandler.pendingTap = delayedTapHandler.executor.submit(new androidx.activity.e_2(20, delayedTapHandler));
                break;
            default:
                x3.a_2.i(motionEvent, "event");
                break;
        }
    }

    @Override // android.view.GestureDetector.OnDoubleTapListener
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                x3.a_2.i(motionEvent, "event");
                ((DelayedTapHandler) this.target).cancelPending();
                return false;
            default:
                x3.a_2.i(motionEvent, "event");
                return true;
        }
    }

    @Override // android.view.GestureDetector.OnGestureListener
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                x3.a_2.i(motionEvent, "event");
                // The callback runs here only when no task is pending, i.e. onShowPress did not
                // submit one for this press. onDown has already cleared any earlier one.
                if (((DelayedTapHandler) this.target).pendingTap == null) {
                    ((DelayedTapHandler) this.target).callback.a();
                }
                break;
            default:
                x3.a_2.i(motionEvent, "event");
                return true;
        }
        return false;
    }
}
