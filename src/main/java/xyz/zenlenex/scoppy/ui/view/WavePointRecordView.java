/*
 * Draws acquisition progress as a small strip: a horizontal centre line, a translucent bar
 * covering barStart..barEnd and a thin marker at markerIndex, each placed as a fraction of
 * pointCount across the width. updateFromParams copies four values from an AcquisitionProgress,
 * and when any of them differs it rebuilds both paths and schedules a redraw. onSizeChanged
 * supplies the pixel dimensions that updatePaths scales by, so the paths are rebuilt there as
 * well.
 */
package xyz.zenlenex.scoppy.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.channel.AcquisitionProgress;
import app.scope.ScopeController;
import app.touch.PlotTouchListener;

@SuppressLint({"ClickableViewAccessibility"})
public final class WavePointRecordView extends View {
  // The defaults are 100 points, a bar from 10 to 60 and a marker at 30, which give the paths a
  // shape before the first progress update.
  public int pointCount;
  public int barStart;
  public int barEnd;
  public int markerIndex;
  public final int markerColor;
  public ScopeController scoppy;
  public float viewWidth;
  public float viewHeight;
  public float centerY;
  public final Paint gridPaint;
  public final Paint fillPaint;
  public final Paint markerPaint;
  public final Path barPath;
  public final Path markerPath;

  public final void updatePaths() {
    int count = this.pointCount;
    Path markerPath = this.markerPath;
    Path barPath = this.barPath;
    // A zero count empties both paths, which makes onDraw skip everything, including the centre
    // line.
    if (count == 0) {
      barPath.reset();
      markerPath.reset();
    } else {
      // Each point gets width/count pixels. Width 500 and 100 points give 5 px, a bar from 50 to
      // 300 px spanning the middle three quarters of the height, and a marker from 149 to 151 px
      // spanning the middle three fifths.
      float step = this.viewWidth / (float) count;
      float barTop = this.viewHeight / (float) 8;
      float barBottom = this.viewHeight - this.viewHeight / (float) 8;
      float barLeft = (float) this.barStart * step;
      float barRight = (float) this.barEnd * step;
      barPath.reset();
      barPath.moveTo(barLeft, barTop);
      barPath.lineTo(barRight, barTop);
      barPath.lineTo(barRight, barBottom);
      barPath.lineTo(barLeft, barBottom);
      barPath.close();
      float markerTop = this.viewHeight / (float) 5;
      float markerBottom = this.viewHeight - this.viewHeight / (float) 5;
      float markerX = (float) this.markerIndex * step;
      float markerLeft = markerX - 1.0F;
      float markerRight = markerX + 1.0F;
      markerPath.reset();
      markerPath.moveTo(markerLeft, markerTop);
      markerPath.lineTo(markerRight, markerTop);
      markerPath.lineTo(markerRight, markerBottom);
      markerPath.lineTo(markerLeft, markerBottom);
      markerPath.close();
    }
  }

  public final void updateFromParams(AcquisitionProgress di) {
    int sampleCount;
    // Only sampleCount is read under the progress object's lock; the other three values, and the
    // count that gets stored, come from getters outside it.
    synchronized (di) {
      sampleCount = di.sampleCount;
    }
    if (sampleCount != this.pointCount || di.getPointCount() != this.barStart || di.getRecordIndex() != this.barEnd || di.getFrameIndex() != this.markerIndex) {
      this.pointCount = di.getSampleCount();
      this.barStart = di.getPointCount();
      this.barEnd = di.getRecordIndex();
      this.markerIndex = di.getFrameIndex();
      this.updatePaths();
      // postInvalidate rather than invalidate lets a progress update trigger a redraw from a
      // thread other than the UI thread.
      this.postInvalidate();
    }
  }

  public final ScopeController getScoppy() {
    return this.scoppy;
  }

  public final void setScoppy(ScopeController scoppy) {
    this.scoppy = scoppy;
  }

  @Override
  public final void onDraw(Canvas canvas) {
    if (canvas != null) {
      Path barPath = this.barPath;
      Path markerPath = this.markerPath;
      if (!barPath.isEmpty() && !markerPath.isEmpty()) {
        canvas.drawLine(0.0F, this.centerY, this.viewWidth, this.centerY, this.gridPaint);
        canvas.drawPath(barPath, this.fillPaint);
        canvas.drawPath(markerPath, this.markerPaint);
      }
    }
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    this.viewWidth = (float) w;
    this.viewHeight = (float) h;
    this.centerY = (float) h / (float) 2;
    this.gridPaint.setStrokeWidth(this.viewHeight / (float) 12);
    Paint paint = this.markerPaint;
    int color = this.markerColor;
    // The ARGB colour is split into its RGB part and its alpha so setColor and setAlpha can be
    // applied separately. Because this runs on every size change, the opaque white markerColor
    // replaces the marker colour set in the constructor.
    int rgb = (color >> 16 & 255) << 16 | (color >> 8 & 255) << 8 | color & 255;
    paint.setColor(rgb);
    paint.setAlpha(color >> 24 & 255);
    this.updatePaths();
  }

  public WavePointRecordView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.pointCount = 100;
    this.barStart = 10;
    this.barEnd = 60;
    this.markerIndex = 30;
    this.markerColor = Color.argb(255, 255, 255, 255);
    Paint gridPaint = new Paint(1);
    gridPaint.setStyle(Paint.Style.FILL);
    gridPaint.setColor(16777215);
    gridPaint.setAlpha(200);
    this.gridPaint = gridPaint;
    Paint fillPaint = new Paint(0);
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(16777215);
    fillPaint.setAlpha(127);
    this.fillPaint = fillPaint;
    Paint markerPaint = new Paint(0);
    markerPaint.setStyle(Paint.Style.FILL);
    markerPaint.setColor(16711680);
    markerPaint.setAlpha(255);
    this.markerPaint = markerPaint;
    this.barPath = new Path();
    this.markerPath = new Path();
    this.setOnTouchListener(new PlotTouchListener(this));
  }
}
