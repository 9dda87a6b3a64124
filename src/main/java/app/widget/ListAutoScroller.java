/*
 * Scrolls a ListView by itself while a finger rests near its top or bottom edge. handleTouch turns
 * each touch position into per-axis speeds in the shared state object and, once the list can move,
 * starts scrollStep. scrollStep scrolls by state.deltaY each animation frame and reposts itself.
 * Lifting or cancelling the touch calls stopScroll, and the flags active, inRunnable, scheduled
 * and touchDown carry the handshake between touch handling and frames.
 */
package app.widget;

import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import androidx.core.view.ViewCompat;
import androidx.core.widget.ListViewCompat;

public final class ListAutoScroller implements View.OnTouchListener {
   public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
   public final RenderResult state;
   public int mode;
   public final AccelerateInterpolator interpolator;
   /**
    * Indexed by axis, 0 for x and 1 for y, as computeScrollAmount reads them.
    */
   public final float[] activationRatio;
   public final float[] edgeLimit;
   public final float[] accelScale;
   public final float[] minSpeed;
   public final float[] maxSpeed;
   public final View view;
   public final ListView listView;
   public Runnable runnable;
   public int delay;
   public boolean enabled;
   /**
    * active lasts from a start until scrollStep or stopScroll ends it; inRunnable marks a start
    * whose first frame has not run; scheduled, cleared on each press, limits the delay to that
    * press's first start.
    */
   public boolean active;
   public boolean inRunnable;
   public boolean scheduled;
   public boolean touchDown;

   public ListAutoScroller(ListView view) {
      RenderResult states = new RenderResult();
      AccelerateInterpolator interp = new AccelerateInterpolator();
      float[] ratios = new float[]{0.0F, 0.0F};
      float[] limits = new float[]{3.4028235E38F, 3.4028235E38F};
      float[] accels = new float[]{0.0F, 0.0F};
      float[] minimums = new float[]{0.0F, 0.0F};
      float[] maximums = new float[]{3.4028235E38F, 3.4028235E38F};
      this.state = states;
      this.interpolator = interp;
      this.activationRatio = ratios;
      this.edgeLimit = limits;
      this.accelScale = accels;
      this.minSpeed = minimums;
      this.maxSpeed = maximums;
      this.view = view;
      float density = Resources.getSystem().getDisplayMetrics().density;
      // Speeds scale with screen density and are rounded to whole units before dividing by 1000;
      // at density 2 the maximum is (int)3150.5 / 1000 = 3.15 and the minimum from 315 is 0.63.
      float speed = (float)((int)(1575.0F * density + 0.5F)) / 1000.0F;
      this.maxSpeed[0] = speed;
      this.maxSpeed[1] = speed;
      speed = (float)((int)(density * 315.0F + 0.5F)) / 1000.0F;
      this.minSpeed[0] = speed;
      this.minSpeed[1] = speed;
      this.mode = 1;
      this.edgeLimit[0] = Float.MAX_VALUE;
      this.edgeLimit[1] = Float.MAX_VALUE;
      // A ratio of 0.2 makes each edge zone a fifth of the touched view's size.
      this.activationRatio[0] = 0.2F;
      this.activationRatio[1] = 0.2F;
      this.accelScale[0] = 0.001F;
      this.accelScale[1] = 0.001F;
      this.delay = TAP_TIMEOUT;
      this.state.rampTime = 500;
      this.state.maxDuration = 500;
      this.listView = view;
   }

   public static float clamp(float value, float min, float max) {
      if (value > max) {
         value = max;
      } else if (value < min) {
         value = min;
      }
      return value;
   }

   /**
    * Gives how deep position sits in an edge zone of width edgeSize, from 0 to 1. Modes 0 and 1
    * fall off linearly inside the zone (edge 40 and position 10 give 0.75), and mode 1 gives 1
    * past the edge while active. Mode 2 grows only past the edge. A zero edge gives 0.
    */
   public final float computeEdgeValue(float position, float edgeSize) {
      float result = 0.0f;

      if (edgeSize != 0.0f) {
         int mode = this.mode;
         if (mode == 0 || mode == 1) {
            if (position < edgeSize) {
               if (position >= 0.0f) {
                  result = 1.0f - position / edgeSize;
               } else if (this.active && mode == 1) {
                  result = 1.0f;
               }
            }
         } else if (mode == 2 && position < 0.0f) {
            result = position / (-edgeSize);
         }
      }

      return result;
   }

   public final float computeScrollAmount(float position, float size, float targetSize, int axis) {
      float edgeFraction = activationRatio[axis];
      float limit = edgeLimit[axis];
      float result = 0.0F;
      float edge = clamp(edgeFraction * size, 0.0F, limit);
      float leading = computeEdgeValue(position, edge);
      // Depth into the far edge is measured from size - position, so a touch near the bottom gives
      // a positive value and one near the top a negative one; overlapping zones cancel out.
      float value = computeEdgeValue(size - position, edge) - leading;
      float scale;
      if (value < 0.0F) {
         scale = -interpolator.getInterpolation(-value);
         scale = clamp(scale, -1.0f, 1.0f);
      } else if (!(value > 0.0F)) {
         scale = 0.0F;
      } else {
         scale = interpolator.getInterpolation(value);
         scale = clamp(scale, -1.0f, 1.0f);
      }
      if (scale != 0.0F) {
         float accel = accelScale[axis];
         float min = minSpeed[axis];
         float max = maxSpeed[axis];
         // Worked case: size 1000 gives a 200 edge; y = 950 yields 0.75, squared by the
         // interpolator to 0.5625, times 0.001 * 1000 = 0.5625, then raised to the 0.63 minimum at
         // density 2.
         float target = accel * targetSize;
         if (scale > 0.0F) {
            result = clamp(scale * target, min, max);
         } else {
            result = -clamp(-scale * target, min, max);
         }
      }

      return result;
   }

   public final boolean canScrollList() {
      RenderResult state = this.state;
      float yVel = state.velocityY;
      // Direction comes from the sign of velocityY; a zero velocity gives NaN, which the int cast
      // turns into 0, so nothing scrolls.
      int dir = (int)(yVel / Math.abs(yVel));
      Math.abs(state.velocityX);
      boolean canScroll = false;
      if (dir != 0) {
         ListView view = listView;
         int count = view.getCount();
         boolean totalElements = false;
         if (count != 0) {
            int childCount = view.getChildCount();
            int firstPosition = view.getFirstVisiblePosition();
            if (dir > 0) {
               // Down is possible while items lie past the last visible child or that child
               // extends below the list; up while the first visible item is past 0 or the first
               // child's top is above 0.
               if ((firstPosition + childCount < count) || (view.getChildAt(childCount - 1).getBottom() > view.getHeight())) {
                  totalElements = true;
               }
            } else if (dir < 0) {
               if ((firstPosition > 0) || (view.getChildAt(0).getTop() < 0)) {
                  totalElements = true;
               }
            }
         }
         if (totalElements) {
            canScroll = true;
         }
      }
      return canScroll;
   }

   public final void stopScroll() {
      // While the first frame is still pending, only active is cleared; otherwise the release time
      // and the velocity at that moment go into state.
      if (inRunnable) {
         active = false;
      } else {
         RenderResult state = this.state;
         long currentTime = AnimationUtils.currentAnimationTimeMillis();
         int elapsed = (int)(currentTime - state.startTime);
         int maxDuration = state.maxDuration;
         // elapsed time clamped to [0, maxDuration]
         int duration = 0;
         if (elapsed > maxDuration) {
            duration = maxDuration;
         } else if (elapsed >= 0) {
            duration = elapsed;
         }
         state.elapsedTime = duration;
         state.velocity = state.computeVelocity(currentTime);
         state.lastTime = currentTime;
      }
   }

   public final boolean handleTouch(View touched, MotionEvent event) {
      if (!enabled) {
         return false;
      }
      int action = event.getActionMasked();
      // Masked actions 0 (down) and 2 (move) recompute speeds; 1 (up) and 3 (cancel) stop
      // scrolling; any other is ignored. Every path returns false, so the touch still reaches the
      // list.
      if (action != 0) {
         if (action == 1) {
            stopScroll();
            return false;
         }
         if (action != 2) {
            if (action != 3) {
               return false;
            }
            stopScroll();
            return false;
         }
      } else {
         touchDown = true;
         scheduled = false;
      }

      float x = event.getX();
      float width = touched.getWidth();
      View view = this.view;
      float velX = computeScrollAmount(x, width, (float)view.getWidth(), 0);
      float velY = computeScrollAmount(event.getY(), (float)touched.getHeight(), (float)view.getHeight(), 1);
      RenderResult state = this.state;
      state.velocityX = velX;
      state.velocityY = velY;
      if (!active && canScrollList()) {
         if (runnable == null) {
            runnable = this::scrollStep;
         }

         active = true;
         inRunnable = true;
         int delay;
         if (!scheduled && (delay = this.delay) > 0) {
            Runnable pending = runnable;
            ViewCompat.postOnAnimationDelayed(view, pending, delay);
         } else {
            runnable.run();
         }

         scheduled = true;
      }
      return false;
   }

   /**
    * One animation frame. A fresh start restarts the ramp; the frames end once the ramp has run
    * down or the list cannot scroll further. The first frame of a press cancels the list's own
    * handling of the touch.
    */
   public final void scrollStep() {
      if (!active) {
         return;
      }
      RenderResult state = this.state;
      if (inRunnable) {
         inRunnable = false;
         state.start();
      }
      if (state.isFinished() || !canScrollList()) {
         active = false;
         return;
      }
      if (touchDown) {
         touchDown = false;
         long now = SystemClock.uptimeMillis();
         MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
         view.onTouchEvent(cancel);
         cancel.recycle();
      }
      // Only the vertical delta scrolls the list; the frame then reposts itself until the check
      // above ends it.
      state.computeScrollDelta();
      ListViewCompat.scrollListBy(listView, state.deltaY);
      ViewCompat.postOnAnimation(view, runnable);
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      handleTouch(view, event);
      return false;
   }
}
