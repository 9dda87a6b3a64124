/*
 * Exercises the FFT view on the Demo signal. showFft opens the view from the Display menu and
 * draws until a peak is found. Each test then reads or drives one part: the peak readout, the
 * three level units and eight scale labels, the touch-dragged cursors, the frequency badges, or
 * the Compute table. All tests share one ScopeScreen in the screen field, which showFft creates
 * and enter and badge use, so those helpers must run after showFft. Values are read back from
 * SpectrumSettings and the peak TraceBuffer rather than from pixels.
 */
package xyz.zenlenex.scoppy.ui.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.channel.InputController;
import app.device.InputBase;
import app.render.ScopeScreen;
import app.render.TraceGlRenderer;
import app.scope.FloatFrequency;
import app.scope.ScopeController;
import app.sheet.DragSheet;
import app.sheet.Slot;
import app.spectrum.SpectrumSettings;
import app.spectrum.TraceBuffer;
import xyz.zenlenex.scoppy.R;

/** The FFT view from the Display menu: the Demo signal's peak, units, scale labels, cursors, badges, Compute. */
@RunWith(RobolectricTestRunner.class)
public class FftGLFragmentTest {

    private ScopeScreen screen;

    @Test
    public void fftPeakReadoutShowsTheGeneratedFrequency() {
        TraceGlRenderer renderer = showFft();
        TextView peaks = screen.activity.findViewById(R.id.peak_overlay);
        ScopeScreen.drawUntil("peak readout", renderer, () -> peaks.getText().toString().contains("CH1: "));
        assertTrue(peaks.getText().toString().startsWith("Peak"));
        TraceBuffer result = screen.activity.scoppy.renderer.traceBuffer;
        // 2048 samples at about 7 us: bins of about 70 Hz around CH1's 1000 Hz.
        assertEquals(1000f, result.samples[0].value, 70f);
    }

    @Test
    public void unitsScaleThePeakAndTheEightScaleLabels() {
        TraceGlRenderer renderer = showFft();
        SpectrumSettings settings = screen.activity.scoppy.renderer;
        TraceBuffer peak = settings.traceBuffer;
        Spinner units = screen.activity.findViewById(R.id.rhs_ctl_fft_vertical_units_spinner);
        float[] levels = new float[3];
        // Runs the unit indexes 2, 1, 0, which the asserts below read as V, dBmV and dBm. chosen
        // is a fresh copy of the index so the lambda can capture it.
        for (int unit = 2; unit >= 0; unit--) {
            int chosen = unit;
            units.setSelection(chosen);
            ScopeScreen.drawUntil(SpectrumSettings.UNIT_NAMES[chosen] + " peak", renderer,
                    () -> settings.getScaleType() == chosen && peak.channelCount == chosen && peak.pointCount > 0);
            levels[chosen] = peak.levels[0];
            // Label k reads the top level less k + 1 divisions, in the unit.
            for (int k = 0; k < 8; k++) {
                String label = ((TextView) screen.activity.findViewById(SCALE_LABELS[k])).getText().toString();
                String unitName = SpectrumSettings.UNIT_NAMES[chosen];
                assertTrue(label, label.endsWith(unitName));
                // Strips the unit name and thousands commas, so a label like 1,000V parses as
                // 1000. The tolerance is half a division capped at 0.51, so whole-unit labels
                // still pass: 10 per division allows 0.51, and 0.2 per division allows 0.1.
                float value = Float.parseFloat(label.substring(0, label.length() - unitName.length()).replace(",", ""));
                // (rounded to the label's format: whole units from 10 per division up)
                assertEquals(label, settings.getLevel() - (k + 1) * settings.getPerDiv(), value, Math.min(0.51f, settings.getPerDiv() / 2));
            }
        }
        // V: the peak amplitude of CH1's sine (95 counts of 3.3 V / 255), less at most the window's
        // scalloping loss. dBmV and dBm: the same amplitude as RMS volts, and as power into 50 ohms.
        float volts = 95 * 3.3f / 255;
        // 95 x 3.3 / 255 is 1.229 V, so the peak must fall between 1.045 and 1.242 V.
        assertEquals(volts * 0.93f, levels[2], volts * 0.08f);
        double rms = levels[2] / Math.sqrt(2);
        // For a 1.143 V peak the RMS value is 0.808 V, and 20 log10 of 808 mV gives 58.2 dBmV.
        assertEquals(20 * Math.log10(rms * 1000), levels[1], 1.0);
        // 0.808 squared over 50 ohms is 13.1 mW, or 11.2 dBm.
        assertEquals(10 * Math.log10(rms * rms / 50 * 1000), levels[0], 1.0);
    }

    @Test
    public void cursorsReadOutHertzAndLevelAndFollowTheFinger() {
        TraceGlRenderer renderer = showFft();
        FftGLSurfaceView view = screen.activity.findViewById(R.id.scope_gl_surface_view_fft);
        ScopeController scope = screen.activity.scoppy;
        SpectrumSettings settings = scope.renderer;
        DragSheet cursors = scope.displayControl;
        TextView readout = ((View) view.getParent()).findViewById(R.id.cursor_overlay);
        // The Display menu's FFT item has opened the controls panel.
        screen.activity.findViewById(R.id.rhs_ctl_cursor_button).performClick();
        ScopeScreen.waitFor("cursors on", () -> cursors.enabled && readout.getVisibility() == View.VISIBLE);
        Slot x1 = cursors.getStartSlots()[0];
        Slot y1 = cursors.getEndSlots()[0];
        assertTrue(readout.getText().toString(), readout.getText().toString().startsWith("X1: " + FloatFrequency.formatHz(x1.offset)));
        // The panel the FFT item opened is closed again: the spectrum gets the screen's width.
        screen.activity.findViewById(R.id.rhs_collapse_btn).performClick();
        ScopeScreen.waitFor("spectrum laid out", () -> view.getWidth() > 0);
        ScopeScreen.attach(view);
        // Frames are drawn until both slots have non-empty bounds, which the touch steps below aim
        // at.
        ScopeScreen.drawUntil("cursor hit boxes", renderer, () -> !x1.bounds.isEmpty() && !y1.bounds.isEmpty());

        // X1 follows the finger across the range, in Hz.
        float x = x1.bounds.centerX();
        // Four 10 px moves and then the lift carry the finger 40 px right of X1's centre, at a
        // fixed height.
        screen.down(view, x, 20);
        for (int i = 1; i <= 4; i++) {
            screen.move(view, x + 10 * i, 20);
        }
        screen.up(view, x + 40, 20);
        float span = settings.rangeMax - settings.rangeMin;
        // X1 lands at the finger's absolute position, not a delta. With width 1000, span 10000 and
        // the finger at 540 px, the offset is 5400 above the range start, truncated to a whole
        // number.
        assertEquals((int) ((x + 40) * span / view.getWidth()) + settings.getRangeMin(), x1.offset, 0);
        ScopeScreen.waitFor("X1 readout", () -> readout.getText().toString().startsWith("X1: " + FloatFrequency.formatHz(x1.offset)));

        // Y1 follows the finger up and down, in the level unit (dBm).
        float y = y1.bounds.centerY();
        float middle = view.getWidth() / 2f;
        screen.down(view, middle, y);
        for (int i = 1; i <= 4; i++) {
            screen.move(view, middle, y - 15 * i);
        }
        screen.up(view, middle, y - 60);
        // Screen y grows downward, so the level is measured up from the bottom of the full scale.
        // With height 500, full scale 80 and the finger at y 100, Y1 sits 64 above the bottom.
        float bottom = settings.getLevel() - settings.getFullScale();
        assertEquals((view.getHeight() - (y - 60)) * settings.getFullScale() / view.getHeight() + bottom, y1.offset, 1e-3f);
        // The trailing space stops a longer number that starts with the same digits from matching.
        ScopeScreen.waitFor("Y1 readout", () -> readout.getText().toString().contains(
                "Y1: " + FftGLFragment.formatValue(0, y1.offset) + " "));
    }

    @Test
    public void badgesSetTheRangeAndRejectAZeroSpanOrEqualStartAndStop() {
        showFft();
        SpectrumSettings settings = screen.activity.scoppy.renderer;
        enter(R.id.fft_stop_badge, "9000");
        ScopeScreen.waitFor("stop", () -> settings.rangeMax == 9000);
        enter(R.id.fft_start_badge, "9000");
        // enter idles the looper, so the toast is already out when it returns.
        assertEquals("Start and Stop cannot be the same", ShadowToast.getTextOfLatestToast());
        enter(R.id.fft_start_badge, "3000");
        ScopeScreen.waitFor("start", () -> settings.rangeMin == 3000);
        // Cleared so the next assertion cannot pass on the toast from the start badge.
        ShadowToast.reset();
        enter(R.id.fft_stop_badge, "3000");
        assertEquals("Start and Stop cannot be the same", ShadowToast.getTextOfLatestToast());
        enter(R.id.fft_span_badge, "0");
        assertEquals("Span cannot be zero", ShadowToast.getTextOfLatestToast());

        // The span keeps the centre (6 kHz), the centre keeps the span.
        enter(R.id.fft_span_badge, "2000");
        // With 3000 to 9000 the centre is 6000, and a 2000 span around it gives 5000 to 7000.
        ScopeScreen.waitFor("span", () -> settings.rangeMin == 5000 && settings.rangeMax == 7000);
        enter(R.id.fft_centre_badge, "4000");
        // A 4000 centre with the 2000 span kept gives 3000 to 5000.
        ScopeScreen.waitFor("centre", () -> settings.rangeMin == 3000 && settings.rangeMax == 5000);
        ScopeScreen.waitFor("badges", () -> badge(R.id.fft_start_badge).equals(FloatFrequency.formatHz(3000))
                && badge(R.id.fft_stop_badge).equals(FloatFrequency.formatHz(5000))
                && badge(R.id.fft_centre_badge).equals(FloatFrequency.formatHz(4000))
                && badge(R.id.fft_span_badge).equals(FloatFrequency.formatHz(2000)));
    }

    @Test
    public void computeFillsTheTableWithOneLinePerBin() {
        showFft();
        TextView table = screen.activity.findViewById(R.id.fft_results_textview);
        screen.activity.findViewById(R.id.fft_compute_button).performClick();
        ScopeScreen.waitFor("results", () -> table.getText().toString().startsWith("Computed results go here"));
        String[] lines = table.getText().toString().split("\n");
        // One header line plus one line for each of the 1024 bins, half the 2048 samples.
        assertEquals(1 + 1024, lines.length);
        // Bin 10's frequency is 10 x the sample rate / 2048.
        InputBase input = InputController.uiPoster.getCalibration(screen.activity.scoppy.host).getActiveMode();
        float rate = 1e12f / input.getTimeoutNanos();
        // lines[0] is the header, so bin 10 sits in lines[11]. At about 142,857 Hz (samples about
        // 7 us apart) its frequency would be 10 x 142857 / 2048 = 697.5 Hz.
        assertTrue(lines[11], lines[11].startsWith(String.format("%02d : %5.1f : ", 10, 10 * rate / 2048)));
    }

    /** FFT only, from the Display menu, with the Demo running; the first spectrum drawn. */
    private TraceGlRenderer showFft() {
        screen = new ScopeScreen();
        screen.run();
        screen.activity.findViewById(R.id.rhs_menu_display_btn).performClick();
        ScopeScreen.pickFromPopup(R.id.display_menu_fft);
        // The badges belong to the FFT pane too, and enter needs them present.
        ScopeScreen.waitFor("FFT pane", () -> screen.activity.findViewById(R.id.scope_gl_surface_view_fft) != null
                && screen.activity.findViewById(R.id.fft_span_badge) != null);
        FftGLSurfaceView view = screen.activity.findViewById(R.id.scope_gl_surface_view_fft);
        ScopeScreen.attach(view);
        TraceGlRenderer renderer = (TraceGlRenderer) view.getScopeRenderer();
        TraceBuffer peak = screen.activity.scoppy.renderer.traceBuffer;
        // A frame drawn before the first samples arrive lists the channel with no peak found yet (-1).
        ScopeScreen.drawUntil("spectrum", renderer, () -> peak.pointCount > 0 && peak.samples[0].value != -1);
        return renderer;
    }

    /** Taps a badge, types the value in Hz in its dialog and presses OK. */
    private void enter(int badgeId, String hz) {
        screen.activity.findViewById(badgeId).performClick();
        ScopeScreen.idle();
        // The badge's value dialog is the latest one shown after the idle.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.choose_value_edittext)).setText(hz);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScopeScreen.idle();
    }

    private String badge(int badgeId) {
        return ((TextView) screen.activity.findViewById(badgeId).findViewById(R.id.horz_badge_content)).getText().toString();
    }

    /**
     * Index k holds label la_(k+1), the one the units test expects k + 1 divisions below the top
     * level.
     */
    private static final int[] SCALE_LABELS = {R.id.fft_vert_scale_overlay_la_1, R.id.fft_vert_scale_overlay_la_2,
            R.id.fft_vert_scale_overlay_la_3, R.id.fft_vert_scale_overlay_la_4, R.id.fft_vert_scale_overlay_la_5,
            R.id.fft_vert_scale_overlay_la_6, R.id.fft_vert_scale_overlay_la_7, R.id.fft_vert_scale_overlay_la_8};
}
