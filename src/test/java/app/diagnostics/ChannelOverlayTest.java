/*
 * Runs the Demo input until channel 1 holds samples, then draws Y-T frames by hand through the
 * main view's TraceRenderer with a GL10 proxy that does nothing. This lets the overlay get its
 * measurements from a drawn frame. Each poll of the overlay text draws a new frame first, since
 * the content follows the frames. The tap dialog's choice is checked in the saved preference and
 * in the next frame's text.
 */
package app.diagnostics;

import static app.diagnostics.BadgeTestSupport.idle;
import static app.diagnostics.BadgeTestSupport.startDemo;
import static app.diagnostics.BadgeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.channel.InputController;
import app.device.InputChannel;
import app.dialog.ChannelAction;
import app.channel.MeasureType;
import app.render.BaseGlSurfaceView;
import app.render.TraceRenderer;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The channel measurement overlay shows values from the drawn frame; tap chooses them, long press shows all. */
@RunWith(RobolectricTestRunner.class)
public class ChannelOverlayTest {

    @After
    public void tearDown() {
        BadgeTestSupport.reset();
    }

    /** Draws one Y-T frame (the GL thread's part), so the measurements reach the channels. */
    private static boolean drawn(TraceRenderer renderer, GL10 gl) {
        renderer.onDrawFrame(gl);
        // Returns true so it can lead an && in a waitFor condition, drawing once per poll.
        return true;
    }

    @Test
    public void overlayShowsFrameMeasurementsAndItsDialogsApplyThem() throws Exception {
        ScopeActivity activity = startDemo();
        activity.findViewById(R.id.main_menu_run_button).performClick();
        idle();
        InputController ic = InputController.uiPoster.getCalibration(activity.scoppy.host);
        assertTrue(waitFor(() -> {
            InputChannel c = ic.getActiveMode().channels[0];
            // The slot can be null, so it is checked before samples are counted.
            return c != null && c.getSampleCount() > 0;
        }));
        BaseGlSurfaceView yt = activity.findViewById(R.id.scope_gl_surface_view_main);
        TraceRenderer renderer = (TraceRenderer) yt.scopeRenderer;
        // Drawing waits until the renderer has its scope.
        assertTrue(waitFor(() -> renderer.getScope() != null));
        // Every GL call on this proxy does nothing and returns null.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class}, (p, m, a) -> null);
        // The surface is created, then sized to 1000 by 800, then drawn, in the order the GL
        // thread would call these.
        renderer.onSurfaceCreated(gl, new EGLConfig() { });
        renderer.onSurfaceChanged(gl, 1000, 800);
        renderer.onDrawFrame(gl);

        View overlay = activity.findViewById(R.id.channel_overlay_1);
        TextView content = overlay.findViewById(R.id.channel_overlay_content);
        // (?s) lets .* cross line breaks; the text must open with Vmin and Vmax at two decimals,
        // then Vpp, a frequency in Hz, Time and a duty in %.
        assertTrue(waitFor(() -> drawn(renderer, gl) && content.getText().toString().matches("(?s)Vmin: +\\d\\.\\d\\d\nVmax: +\\d\\.\\d\\d\nVpp: .*Freq: \\d.*Hz\nTime: .*Duty: \\d.*%")));

        // Tap: untick Vmin, OK: saved and gone from the overlay at the next frame.
        overlay.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The checkbox id comes from ChannelAction's map entry for V_MIN.
        CheckBox vmin = dialog.findViewById(ChannelAction.getCheckBoxIds().get(MeasureType.V_MIN).viewId);
        vmin.setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The lookup defaults to true, so only a written false passes.
        assertTrue(waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("ch-0-0-osms-V_MIN", true)));
        // With Vmin gone, the next drawn frame's text starts at Vmax.
        assertTrue(waitFor(() -> drawn(renderer, gl) && content.getText().toString().startsWith("Vmax: ")));

        // Long press: the measurement snapshot of the same channel.
        overlay.performLongClick();
        idle();
        AlertDialog snapshot = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(snapshot.isShowing());
        // The snapshot's frequency field is read, and the message shows it on failure.
        TextView freq = snapshot.findViewById(R.id.all_measurements_freq);
        assertTrue(freq.getText().toString(), freq.getText().toString().endsWith("Hz"));
    }
}
