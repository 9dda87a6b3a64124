/*
 * Turns gestures on the time-domain trace view into changes on a ScopeController: horizontal drags
 * shift the sample offset, vertical drags move either the trigger level or the current channel's
 * offset, and zoom steps walk the timebase one mantissa step at a time. handleDown picks the mode
 * for later pans by setting the trigger's enabled flag from whether the touch landed in its
 * bounds, and onTouchEnd clears it, so the trigger moves only during a gesture that began on it.
 * Changes are shown by raising RenderFlags flags rather than by drawing directly.
 */
package xyz.zenlenex.scoppy.ui.opengl;

import android.content.Context;
import android.opengl.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.channel.AcquisitionFlags;
import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.channel.RenderFlags;
import app.channel.TriggerState;
import app.device.InputChannel;
import app.device.InputBase;
import app.device.SharedHelper;
import app.render.BaseGlSurfaceView;
import app.render.TraceRenderer;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.sheet.SelectSheet;
import app.sheet.SlideSheetBase;
import app.sheet.Slot;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public final class YtGLSurfaceView extends BaseGlSurfaceView {
  public final float[] tmpMatrix;

  @Override
  public final float getOffset(ScopeController c) {
    // Pixel position of the sample offset: offset 50 with width 1000 and 500 points gives 100 px.
    // The float division yields infinity or NaN when the point count is zero.
    return (float) c.getOffset() * this.getWidth() / c.getSnapshot().pointCount;
  }

  @Override
  public final SlideSheetBase getSlideSheet(ScopeController c) {
    return c.timebaseControl;
  }

  @Override
  public final float getMinimumVisibleChange(ScopeController c) {
    return (float) this.getWidth() / c.getSnapshot().pointCount * 2;
  }

  @Override
  public final void refresh() {
    RenderFlags.refreshPending = true;
  }

  @Override
  public final void handleDown(ScopeController controller, MotionEvent event) {
    // Touching inside or outside the trigger bounds switches trigger mode for the gesture, and
    // markers are flagged only when the mode actually changes.
    TriggerState trigger = controller.channelConfig;
    boolean contains = trigger.bounds.contains(event.getX(), event.getY());
    if (trigger.enabled != contains) {
      trigger.enabled = contains;
      RenderFlags.INSTANCE.setMarkersVisible(true);
    }

    // In logic-analyser mode, tapping never changes the selected channel.
    if (!controller.device.isSecondary()) {
      InputController input = InputController.uiPoster.getCalibration(controller.host);
      int type = input.getCurrentType();
      Iterable<?> ranges = input.getAllRanges(type);
      // Only visible, enabled analog or math channels can be picked by tapping.
      ArrayList<Channel> candidates = new ArrayList<>();
      for (Object item : ranges) {
        Channel channel = (Channel) item;
        if (channel.isVisible() && channel.isEnabled()) {
          int index = channel.channelIndex;
          if (ChannelId.isAnalog(index) || ChannelId.isMath(index)) {
            candidates.add(channel);
          }
        }
      }

      // Candidates keep the order returned by getAllRanges, so where bounds overlap the first
      // match is stored and later ones are ignored.
      int last = CollectionsKt.getLastIndex(candidates);
      for (int index = 0; index <= last; index++) {
        Channel channel = candidates.get(index);
        if (channel.bounds.contains(event.getX(), event.getY())) {
          input.storeSelection(type, channel.channelIndex);
          return;
        }
      }
    }
  }

  @Override
  public final void zoomScope(ScopeController controller, float fraction) {
    // The full view width spans 469 offset units.
    controller.setOffset((int) (fraction * 469 / this.getWidth()));
  }

  @Override
  public final void zoomStep(ScopeController scope, int delta) {
    long timebase = scope.getTimebase();
    int exponent = (int) Math.log10(timebase);
    long base = (long) Math.pow(10.0, exponent);
    // Timebase values run 1..9 x 10^n, nine steps per decade.
    int position = (base == 0L ? 50 : (int) (exponent * 9 + (timebase - base) / base)) + delta;
    // position is decade*9 plus mantissa minus one. Timebase 300 gives 18+2 = 20, and a delta of 1
    // makes 21, which splits into decade 2 and step 3 for a new timebase of 3*100+100 = 400. A
    // timebase of zero makes log10 negative infinity and base 0, so the fixed fallback position is
    // used instead.
    int decade = position / 9;
    int step = position % 9;
    long scale = (long) Math.pow(10.0, decade);
    scope.setTimebase(step * scale + scale);
  }

  @Override
  public final void dragSlot(ScopeController controller, Slot slot, MotionEvent event1, MotionEvent event2) {
    boolean visible = slot.visible;
    SelectSheet sheet = controller.timebaseControl;
    if (visible) {
      int delta = (int) (event2.getX() * controller.displayWidth / this.getWidth());
      slot.offset = controller.getOffset() + delta;
    } else {
      // Otherwise the slot becomes a level on the channel selected in the timebase sheet. y is
      // measured up from the bottom and mapped linearly onto four scaled values either side of
      // zero, less the offset's share. With height 800, a touch 200 px from the top, scaled value
      // 1 and offset 0, y is 600 and the slot offset is 8*600/800-4 = 2.
      Channel cfg = InputController.uiPoster.getCalibration(controller.host).getRange(sheet.getSelectedIndex());
      float y = this.getHeight() - event2.getY();
      float range = cfg.getScaledValue() * 8;
      float offset = cfg.getOffset();
      float shift = cfg.getScaledValue() / 100.0F * offset;
      float top = range / 2.0F;
      float bottom = -1.0F * top;
      slot.offset = (top - bottom) * (y - 0.0F) / (this.getHeight() - 0.0F) + bottom - shift;
    }

    sheet.post(1, sheet);
    RenderFlags.refreshPending = true;
  }

  @Override
  public final void handleTouch(ScopeController scope, MotionEvent e1, MotionEvent e2, float dx) {
    // dx is scaled from pixels to display units and truncated, so display width 500 on a 1000 px
    // view turns a 100 px scroll into 50.
    int delta = (int) (dx * scope.displayWidth / this.getWidth());
    scope.setOffset(scope.getOffset() + delta);
    RenderFlags.INSTANCE.setGridVisible(true);
    AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
    SharedHelper.instanceSeven.setFeatureO(true);
  }

  @Override
  public final void pan(ScopeController scope, float y, float distanceX, float distanceY) {
    TriggerState trigger = scope.channelConfig;
    boolean triggerEnabled = trigger.enabled;
    SharedHelper helper = InputController.uiPoster;
    ScopeBase host = scope.host;
    if (triggerEnabled) {
      InputBase channelSet = helper.getCalibration(host).getActiveMode();
      int position = trigger.getPosition();
      InputChannel transform = channelSet.channels[position];
      if (transform != null) {
        // Map the touch to -1000..1000 and project it back into trace space.
        float deviceY = (this.getHeight() - y) * 2000.0F / this.getHeight() + -1000.0F;
        float[] matrix = transform.projectionMatrix;
        float[] inv = this.tmpMatrix;
        // Multiplying by the inverse undoes the channel projection, so result[1] is the level in
        // trace units. Levels outside the transform's bounds are dropped.
        Matrix.invertM(inv, 0, matrix, 0);
        float[] point = new float[]{0.0F, deviceY, 0.0F, 1.0F};
        float[] result = new float[4];

        for (int index = 0; index < 4; ++index) {
          result[index] = 0.0F;
        }

        Matrix.multiplyMV(result, 0, this.tmpMatrix, 0, point, 0);
        float level = result[1];
        float lo = SharedHelper.getLowerBound(transform);
        if (level <= SharedHelper.getUpperBound(transform) && lo <= level) {
          trigger.setLevel(level);
        }
      }
    } else if (!scope.device.isSecondary()) {
      Channel cfg = helper.getCalibration(host).getCurrentRange();
      if (cfg != null) {
        cfg.setOffset(cfg.getOffset() + (int) distanceY);
      }
    }
  }

  @Override
  public final void onTouchEnd(MotionEvent event) {
    super.onTouchEnd(event);
    ScopeController c = this.getScopeRenderer().getScope();
    if (c != null) {
      TriggerState trigger = c.channelConfig;
      // Clearing the flag ends trigger mode, so the next pan shifts the channel offset unless the
      // next down event lands on the trigger again.
      trigger.enabled = false;
      RenderFlags.INSTANCE.setMarkersVisible(true);
    }
  }

  @Override
  public final void zoomTrace(ScopeController scope, Channel channel, int delta) {
    if (!scope.device.isSecondary()) {
      int scale = channel.getScale();
      // Only the sign of delta matters: a negative delta goes through clampLower with 10, and
      // every other value goes through clampUpper with 1000000000.
      channel.setScale(delta < 0 ? SharedHelper.clampLower(scale, 10) : SharedHelper.clampUpper(scale, 1000000000));
    }
  }

  public YtGLSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.setRenderer(new TraceRenderer(), true);
    this.tmpMatrix = new float[16];
  }

  public final float[] getTmpMatrix() {
    return this.tmpMatrix;
  }
}
