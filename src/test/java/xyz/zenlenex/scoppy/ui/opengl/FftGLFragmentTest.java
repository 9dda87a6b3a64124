package xyz.zenlenex.scoppy.ui.opengl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import app.render.ScopeScreen;
import app.render.TraceGlRenderer;
import app.scope.ScopeController;
import app.spectrum.TraceBuffer;
import xyz.zenlenex.scoppy.R;

/** J20: the FFT view from the Display menu shows the Demo signal's peak. */
@RunWith(RobolectricTestRunner.class)
public class FftGLFragmentTest {

    private ScopeScreen screen;

    @After
    public void backToYt() {
        // The scope outlives the activity: leave it on Y-T only, as the Display menu's YT item does.
        if (screen != null) {
            app.scope.ConnectionState display = screen.activity.scoppy.device;
            display.primary = true;
            display.paused = false;
            display.active = false;
            display.mode = 0;
            display.post(0, display);
            ScopeScreen.idle();
        }
    }

    @Test
    public void fftPeakReadoutShowsTheGeneratedFrequency() {
        screen = new ScopeScreen();
        ScopeController scope = screen.activity.scoppy;
        screen.run();
        screen.activity.findViewById(R.id.rhs_menu_display_btn).performClick();
        ScopeScreen.pickFromPopup(R.id.display_menu_fft);
        ScopeScreen.waitFor("FFT pane", () -> screen.activity.findViewById(R.id.scope_gl_surface_view_fft) != null);

        FftGLSurfaceView view = screen.activity.findViewById(R.id.scope_gl_surface_view_fft);
        ScopeScreen.attach(view);
        TraceGlRenderer renderer = (TraceGlRenderer) view.getScopeRenderer();
        TextView peaks = screen.activity.findViewById(R.id.peak_overlay);
        ScopeScreen.drawUntil("peak readout", renderer, () -> peaks.getText().toString().contains("CH1: "));
        assertTrue(peaks.getText().toString().startsWith("Peak"));
        TraceBuffer result = scope.renderer.traceBuffer;
        // 2048 samples at about 7 us: bins of about 70 Hz around CH1's 1000 Hz.
        assertEquals(1000f, result.samples[0].value, 70f);
    }
}
