/*
 * Drives the XY display end to end on a Robolectric activity. It opens XY from the Display menu,
 * turns CH2 on, and picks CH2 for X against CH1 for Y. It then draws frames until the renderer
 * holds vertices for that pair. Next it picks a channel that is off to raise the Y error text.
 * Finally it flips the Y-T switch and closes XY, checking that the device is not left paused. Each
 * step waits on the main looper through ScopeScreen helpers, so the UI sees the steps in the order
 * they are written.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import app.scope.ScopeController;
import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.opengl.XyGLSurfaceView;

/** The XY view from the Display menu. */
@RunWith(RobolectricTestRunner.class)
public class XyFragmentTest {

    @Test
    public void xyPlotsChosenChannelsShowsDisabledOneAndSwitchesBack() {
        ScopeScreen screen = new ScopeScreen();
        ScopeController scope = screen.activity.scoppy;
        screen.run();
        screen.activity.findViewById(R.id.rhs_menu_display_btn).performClick();
        ScopeScreen.pickFromPopup(R.id.display_menu_xy);
        ScopeScreen.waitFor("XY pane", () -> screen.activity.findViewById(R.id.scope_gl_surface_view_xy) != null);

        // CH2 is off at start: turn it on to plot CH2 against CH1.
        app.channel.Channel ch2 = app.channel.InputController.uiPoster.getCalibration(scope.host).getRange(1);
        ch2.setEnabled(true);
        ch2.setVisible(true);
        Spinner xChannel = screen.activity.findViewById(R.id.xy_x_ch_spinner);
        Spinner yChannel = screen.activity.findViewById(R.id.xy_y_ch_spinner);
        // Spinner positions map straight to channel indices here, as the asserts below show: X at
        // position 1 plots channel index 1, and Y at position 0 plots index 0.
        xChannel.setSelection(1);
        yChannel.setSelection(0);
        ScopeScreen.idle();
        XyGLSurfaceView view = screen.activity.findViewById(R.id.scope_gl_surface_view_xy);
        ScopeScreen.attach(view);
        SpectrumRenderer renderer = (SpectrumRenderer) view.getScopeRenderer();
        ScopeScreen.drawUntil("XY vertices", renderer, () -> renderer.resultHolder.f.vertexCount > 0);
        assertEquals(1, renderer.resultHolder.f.xTrace.ch.channelIndex);
        assertEquals(0, renderer.resultHolder.f.yTrace.ch.channelIndex);

        // MA1 is off, so choosing it for Y shows the error.
        yChannel.setSelection(2);
        TextView error = screen.activity.findViewById(R.id.xy_y_ch_error);
        ScopeScreen.waitFor("Y error", () -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().toString().endsWith(" is not enabled. Cannot display XY."));
        yChannel.setSelection(1);

        // The Y-T switch adds the Y-T view; the close button leaves XY.
        boolean yt = scope.device.isPrimary();
        screen.activity.findViewById(R.id.xy_yt_switch).performClick();
        ScopeScreen.waitFor("Y-T on", () -> scope.device.isPrimary() != yt);
        screen.activity.findViewById(R.id.xy_close_button).performClick();
        ScopeScreen.waitFor("XY closed", () -> screen.activity.findViewById(R.id.scope_gl_surface_view_xy) == null);
        assertTrue(!scope.device.isPaused());
    }
}
