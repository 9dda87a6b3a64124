package app.widget;

import android.view.animation.AnimationUtils;

/**
 * Scroll speed ramp of ListAutoScroller: ramps up over rampTime after start(), and after a stop
 * ramps down over elapsedTime (at most maxDuration) from the value reached at the stop.
 */
public final class RenderResult {
   public int rampTime;
   public int maxDuration;
   public float velocityX;
   public float velocityY;
   public long startTime = Long.MIN_VALUE;
   // -1 while no stop was requested.
   public long lastTime = -1;
   public long deltaTime = 0;
   public int deltaX = 0;
   public int deltaY = 0;
   public int elapsedTime;
   public float velocity;

   public final void start() {
      this.startTime = AnimationUtils.currentAnimationTimeMillis();
      this.lastTime = -1;
      this.deltaTime = this.startTime;
      this.velocity = 0.5f;
      this.deltaX = 0;
      this.deltaY = 0;
   }

   public final boolean isFinished() {
      return this.lastTime > 0 && AnimationUtils.currentAnimationTimeMillis() > this.lastTime + this.elapsedTime;
   }

   /**
    * Ramp value at time t: 0 before the start, rising to 0.5 over rampTime, then after a stop
    * going from the stop value towards 1 over elapsedTime.
    */
   public final float computeVelocity(long t) {
      if (t < this.startTime) {
         return 0.0f;
      }
      if (this.lastTime < 0 || t < this.lastTime) {
         return 0.5f * ListAutoScroller.clamp((t - this.startTime) / (float) this.rampTime, 0.0f, 1.0f);
      }
      return (1.0f - this.velocity) + this.velocity * ListAutoScroller.clamp((t - this.lastTime) / (float) this.elapsedTime, 0.0f, 1.0f);
   }

   /**
    * Pixels to scroll since the last call, from the elapsed time, the ramp (as -4v^2 + 4v, which
    * peaks at v = 0.5) and the target velocities.
    */
   public final void computeScrollDelta() {
      if (this.deltaTime == 0) {
         throw new RuntimeException("Cannot compute scroll delta before calling start()");
      }
      long now = AnimationUtils.currentAnimationTimeMillis();
      float value = computeVelocity(now);
      float scale = (-4.0f * value * value) + (4.0f * value);
      long elapsed = now - this.deltaTime;
      this.deltaTime = now;
      this.deltaX = (int) (elapsed * scale * this.velocityX);
      this.deltaY = (int) (elapsed * scale * this.velocityY);
   }
}
