/*
 * Maps touch gestures on the FFT GL surface to the controller's SpectrumSettings: horizontal zoom
 * and drag change the frequency range or center, vertical scroll changes the level, and trace zoom
 * changes the value per division. Cursor drags write a slot offset and notify the display control.
 * Redraws are requested by setting SharedHelper.featureQ.
 */
package xyz.zenlenex.scoppy.ui.opengl;

import app.device.SharedHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.channel.Channel;
import app.render.BaseGlSurfaceView;
import app.render.TraceGlRenderer;
import app.scope.ScopeController;
import app.sheet.Slot;
import app.sheet.SlideSheetBase;
import app.spectrum.SpectrumSettings;

import java.text.DecimalFormat;

import app.util.Formats;
import app.util.Logger;

import app.util.Check;

public final class FftGLSurfaceView extends BaseGlSurfaceView {
    public FftGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRenderer(new TraceGlRenderer(), true);
    }

    @Override
    public final SlideSheetBase getSlideSheet(ScopeController scp) {
        return scp.displayControl;
    }

    /**
     * A negative horiz zooms in. Any other value widens the range by 10 % around its center, read
     * under the settings' monitor. For example, 0..1000 gives center 500 and half 550, which
     * becomes -50..1050.
     */
    @Override
    public final void zoomStep(ScopeController scp, int horiz) {
        Check.checkParameterIsNotNull(scp, "scp");
        SpectrumSettings instrument = scp.renderer;
        if (horiz < 0) {
            instrument.zoomIn();
        } else {
            float center;
            float half;
            synchronized (instrument) {
                float right = instrument.rangeMax;
                float left = instrument.rangeMin;
                center = (right + left) / 2f;
                half = (right - left) * 1.1f / 2f;
            }
            instrument.setRange(center - half, center + half);
        }
    }

    @Override
    public final void dragSlot(ScopeController scp, Slot slot, MotionEvent start, MotionEvent current) {
        Check.checkParameterIsNotNull(start, "event1");

        Check.checkParameterIsNotNull(current, "event2");

        // A visible slot is dragged along X: the pixel is scaled to the range span, truncated to
        // an int and added to rangeMin. With width 1000, a span of 2000 and x 250, that gives
        // rangeMin + 500. Otherwise Y is mapped so that the bottom edge equals level - fullScale
        // and the top edge equals level.
        boolean dragH = slot.visible;
        SpectrumSettings instrument = scp.renderer;
        float off = dragH ? (float) ((int) ((current.getX() * (instrument.rangeMax - instrument.rangeMin)) / (float) getWidth())) + instrument.getRangeMin() : (((getHeight() - current.getY()) * instrument.getFullScale()) / (float) getHeight()) + (instrument.getLevel() - instrument.getFullScale());
        slot.offset = off;

        scp.displayControl.post(1, scp.displayControl);
        // Same flag that refresh sets.
        SharedHelper.featureQ = true;
    }

    @Override
    public final float getMinimumVisibleChange(ScopeController scp) {
        return 1f;
    }

    @Override
    public final void zoomScope(ScopeController scp, float zoom) {
    }

    @Override
    public final float getOffset(ScopeController scp) {
        // Half the view width in pixels.
        return this.getWidth() / 2.0F;
    }

    @Override
    public final void refresh() {
        SharedHelper.featureQ = true;
    }

    @Override
    public final void zoomTrace(ScopeController scp, Channel value, int dir) {
        Check.checkParameterIsNotNull(scp, "scp");

        SpectrumSettings instrument = scp.renderer;

        // perDiv is turned into integer millionths, passed to clampLower with 1000 (0.001) for
        // negative dir or to clampUpper with 100000000 (100) otherwise, and then divided back. For
        // example, 10 becomes 10000000.
        if (dir < 0) {
            float perDiv = instrument.getPerDiv();
            float scale = 1000000;
            DecimalFormat coarse = Formats.coarseFormat;
            instrument.setPerDiv(SharedHelper.clampLower((int) (perDiv * scale), 1000) / scale);
        } else {
            float perDiv = instrument.getPerDiv();
            float scale = 1000000;
            DecimalFormat coarse = Formats.coarseFormat;
            instrument.setPerDiv(SharedHelper.clampUpper((int) (perDiv * scale), 100000000) / scale);
        }
    }

    @Override
    public final void handleTouch(ScopeController scp, MotionEvent d, MotionEvent e, float distanceX) {
        Check.checkParameterIsNotNull(scp, "scp");

        Check.checkParameterIsNotNull(d, "event1");

        Check.checkParameterIsNotNull(e, "event2");

        SpectrumSettings settings = scp.renderer;
        // Moves the center by distanceX converted from pixels into range units. With a range of
        // 0..1000, width 500 and distanceX 50, the center goes from 500 to 600.
        float center = (settings.rangeMax + settings.rangeMin) / 2 + (distanceX * (settings.rangeMax - settings.rangeMin)) / this.getWidth();
        settings.setCenter(center);
    }

    @Override
    public final void pan(ScopeController scp, float y, float distanceX, float distanceY) {
        Check.checkParameterIsNotNull(scp, "scp");
        Logger.log("a", 3, null, "onScroll: x=" + distanceX + " y=" + distanceY);

        SpectrumSettings settings = scp.renderer;
        // The vertical scroll is scaled by the view width, not its height, and then multiplied by
        // 1.5. With fullScale 100, width 1000 and distanceY 20, the level drops by 3.
        float delta = settings.getFullScale() * distanceY / getWidth();
        settings.setLevel(settings.getLevel() - delta * 1.5F);
    }
}
