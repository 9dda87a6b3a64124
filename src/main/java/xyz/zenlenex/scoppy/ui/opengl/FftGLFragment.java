/*
 * Drives the FFT pane's text overlays. The constructor picks the layout and surface ids and builds
 * three listener objects. bindScope caches the eight vertical scale labels and the peak and cursor
 * overlays from the fragment's view, adds the listeners to the controller's renderer, its trace
 * buffer notifier and its display control, and then fills the labels and cursor text.
 * updateScaleLabels and updateCursorText read currentScope and write only to the cached TextViews,
 * so they do nothing until bindScope has found those views.
 */
package xyz.zenlenex.scoppy.ui.opengl;

import app.device.SharedHelper;

import android.view.View;
import android.widget.TextView;

import app.channel.ChannelDispatcher;
import app.render.FftResultListener;
import app.render.GlSurfaceFragment;
import app.scope.FloatFrequency;
import app.scope.ScopeController;
import app.sheet.DragSheet;
import app.sheet.Slot;
import app.spectrum.SpectrumSettings;

import java.text.DecimalFormat;
import java.text.Format;

import app.util.Formats;

import app.util.Check;

import xyz.zenlenex.scoppy.R;

/**
 * FFT pane. Listeners added in bindScope are removed in onDestroy() before super.onDestroy().
 */
public final class FftGLFragment extends GlSurfaceFragment {

    public static final int DEFAULT_TAG = 0;

    public final ChannelDispatcher fftListener;

    public TextView cursorOverlay;

    public final FftResultListener rangeListener;

    public TextView[] scaleLabels;

    public final FftResultListener zoomListener;

    public TextView peakOverlay;

    public FftGLFragment() {
        super(R.layout.fragment_open_gl_fft, R.id.scope_gl_surface_view_fft);

        this.zoomListener = new FftResultListener(this, 0);
        this.rangeListener = new FftResultListener(this, 1);
        this.fftListener = new ChannelDispatcher(8,this);
    }

    /**
     * Type 2 is formatted by SharedHelper.formatWithUnit with "V" and 3, and the UNIT_NAMES lookup
     * is not used. Any other type gets mediumFormat followed by UNIT_NAMES[scaleType], or "?" when
     * that lookup throws, for example for an index outside the array.
     */
    public static String formatValue(int scaleType, float value) {
        String unitStr = null;
        try {
            unitStr = SpectrumSettings.UNIT_NAMES[scaleType];
        } catch (Exception e3) {
            unitStr = "?";
        }
        String formatted = null;
        if (scaleType == 2) {
            DecimalFormat decimalFormat = Formats.coarseFormat;
            formatted = SharedHelper.formatWithUnit(value, 3,"V" ,false);
        } else {
            formatted = Formats.mediumFormat.format(Float.valueOf(value)) + unitStr;
        }
        return formatted;
    }

    @Override
    public final void bindScope(ScopeController scoppy) {
        Check.checkParameterIsNotNull(scoppy, "scoppy");
        View v = getView();
        // With no view yet, the overlay fields keep their earlier values, possibly null, and the
        // update methods skip whatever is null.
        if (v != null) {
            // The labels are looked up only once; later binds reuse the same array. Slots 0 to 7
            // hold la_1 to la_8 in order.
            if (scaleLabels == null) {
                TextView[] labels = new TextView[8];
                View temp = v.findViewById(R.id.fft_vert_scale_overlay_la_1); Check.checkExpressionValueIsNotNull(temp, "v.findViewById(R.id.fft_vert_scale_overlay_la_1)"); labels[0] = (TextView) temp;
                temp = v.findViewById(R.id.fft_vert_scale_overlay_la_2); Check.checkExpressionValueIsNotNull(temp, "v.findViewById(R.id.fft_vert_scale_overlay_la_2)"); labels[1] = (TextView) temp;
                temp = v.findViewById(R.id.fft_vert_scale_overlay_la_3); Check.checkExpressionValueIsNotNull(temp, "v.findViewById(R.id.fft_vert_scale_overlay_la_3)"); labels[2] = (TextView) temp;
                temp = v.findViewById(R.id.fft_vert_scale_overlay_la_4); Check.checkExpressionValueIsNotNull(temp, "v.findViewById(R.id.fft_vert_scale_overlay_la_4)"); labels[3] = (TextView) temp;
                temp = v.findViewById(R.id.fft_vert_scale_overlay_la_5); Check.checkExpressionValueIsNotNull(temp, "v.findViewById(R.id.fft_vert_scale_overlay_la_5)"); labels[4] = (TextView) temp;
                temp = v.findViewById(R.id.fft_vert_scale_overlay_la_6); Check.checkExpressionValueIsNotNull(temp, "v.findViewById(R.id.fft_vert_scale_overlay_la_6)"); labels[5] = (TextView) temp;
                temp = v.findViewById(R.id.fft_vert_scale_overlay_la_7); Check.checkExpressionValueIsNotNull(temp, "v.findViewById(R.id.fft_vert_scale_overlay_la_7)"); labels[6] = (TextView) temp;
                temp = v.findViewById(R.id.fft_vert_scale_overlay_la_8); Check.checkExpressionValueIsNotNull(temp, "v.findViewById(R.id.fft_vert_scale_overlay_la_8)"); labels[7] = (TextView) temp;
                scaleLabels = labels;
            }
            peakOverlay = (TextView) v.findViewById(R.id.peak_overlay);
            cursorOverlay = (TextView) v.findViewById(R.id.cursor_overlay);
        }
        // Removed again in onDestroy().
        scoppy.renderer.addListener(this.zoomListener);
        scoppy.renderer.traceBuffer.notifier.addListener(rangeListener);
        scoppy.displayControl.addListener(fftListener);
        updateScaleLabels();
        // Called with the controller's displayControl, which is also the source that fftListener
        // listens to.
        updateCursorText(scoppy.displayControl);
    }

    /**
     * Hides the overlay when the cursors are disabled. Otherwise it rebuilds the text: an X line
     * from the two start slots, shown as frequencies and their difference, and a Y line from the
     * two end slots, shown through formatValue. Each slot array must hold at least two entries
     * when it is present. For example, X1 1000 and X2 1500 give ΔX formatHz(500).
     */
    public final void updateCursorText(DragSheet cursors) {
        TextView cursor_overlay = cursorOverlay;
        if (null == cursor_overlay)
            return;
        if (!cursors.enabled) {
            cursor_overlay.setVisibility(View.GONE);
            return;
        }
        cursor_overlay.setVisibility(View.VISIBLE);
        cursor_overlay.setText("");
        Slot[] xSlots = cursors.getStartSlots();
        if (null != xSlots) {
            float x1 = xSlots[0].offset;
            float x2 = xSlots[1].offset;
            cursor_overlay.append("X1: " + FloatFrequency.formatHz(x1) + "  X2: " + FloatFrequency.formatHz(x2) + "  ΔX: " + FloatFrequency.formatHz(x2 - x1));
        }
        Slot[] ySlots = cursors.getEndSlots();
        if (null != ySlots) {
            // A line break is added only when an X line was written before.
            if (null != xSlots)
                cursor_overlay.append("\n");
            float y1 = ySlots[0].offset;
            float y2 = ySlots[1].offset;
            float dy = y2 - y1;
            ScopeController scope = currentScope;
            // Falls back to type 2, the volt formatting, when no scope or renderer is available.
            int scaleType = scope != null && null != scope.renderer ? scope.renderer.getScaleType() : 2;
            cursor_overlay.append("Y1: " + FftGLFragment.formatValue(scaleType, y1) + "  Y2: " + FftGLFragment.formatValue(scaleType, y2) + "  ΔY: " + FftGLFragment.formatValue(scaleType, dy));
        }
    }

    /**
     * Writes one label for each division below the renderer's level. Does nothing if currentScope,
     * its renderer or the cached labels are missing.
     */
    public final void updateScaleLabels() {
        ScopeController scoppy = currentScope;
        if (null != scoppy && null != scoppy.renderer) {
            SpectrumSettings renderer = scoppy.renderer;
            TextView[] labels = scaleLabels;
            if (labels == null) return;
            float perDiv = renderer.getPerDiv();

            // The format is chosen by perDiv: 0.05 uses finestFormat, 0.5 fineFormat, 5
            // mediumFormat, and 10 or more coarseFormat.
            Format format = (perDiv < 0.1F) ? Formats.finestFormat :
                    (perDiv < 1.0F) ? Formats.fineFormat :
                            (perDiv < 10.0F) ? Formats.mediumFormat :
                                    Formats.coarseFormat;

            float topLevel = renderer.getLevel();
            int index = 0;
            int length = labels.length;
            while (index < length) {
                TextView label = labels[index];
                // index is increased before use, so the first label is one division below the
                // level. With level 0 and perDiv 10, the labels read -10, -20 and so on down to
                // -80.
                index += 1;
                StringBuilder sb = new StringBuilder();
                sb.append(format.format(topLevel - ((float) index) * perDiv));
                // The scale type here comes from renderer.scaleType, not getScaleType().
                int scaleType = renderer.scaleType;
                String unit;
                try {
                    unit = SpectrumSettings.UNIT_NAMES[scaleType];
                } catch (Exception e) {
                    unit = "?";
                }
                sb.append(unit);
                label.setText(sb.toString());
            }
        }
    }

    @Override
    public final void onDestroy() {
        // When currentScope is null, nothing is removed.
        ScopeController scoppy = currentScope;
        if (null != scoppy) {
            scoppy.renderer.removeListener(zoomListener);
            scoppy.renderer.traceBuffer.notifier.removeListener(rangeListener);
            scoppy.displayControl.removeListener(fftListener);
        }
        super.onDestroy();
    }

}
