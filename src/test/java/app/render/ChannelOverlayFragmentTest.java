/*
 * Switches the scope into logic-analyser mode through the mode popup. It checks that the LA
 * overlays replace the analogue ones and that drawn frames hold only digital channels. It also
 * checks that the trigger dialog's spinner lists only enabled digital channels. The @After method
 * undoes all of this for later tests: it re-enables channel 6, returns to oscilloscope mode and
 * sets the trigger position back to 0.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.channel.Channel;
import app.channel.InputController;
import app.dialog.TriggerDialogFragment;
import app.scope.ScopeController;
import xyz.zenlenex.scoppy.R;

/** Logic-analyser mode shows the digital channels and takes its trigger from the LA dialog. */
@RunWith(RobolectricTestRunner.class)
public class ChannelOverlayFragmentTest {

    /**
     * Set only by the test, so cleanup is skipped when the screen was never built.
     */
    private ScopeScreen screen;

    @After
    public void backToOscilloscope() {
        if (screen != null) {
            ScopeController scope = screen.activity.scoppy;
            InputController inputs = InputController.uiPoster.getCalibration(scope.host);
            // The test turns channel 6 off, so it is turned back on here.
            inputs.getOrCreateRange(inputs.getCurrentType(), 6).setEnabled(true);
            screen.activity.findViewById(R.id.rhs_menu_mode_btn).performClick();
            ScopeScreen.pickFromPopup(R.id.mode_menu_oscilloscope);
            ScopeScreen.waitFor("oscilloscope", () -> !scope.device.isSecondary());
            // The test moves the trigger to channel 8; position 0 is restored.
            scope.channelConfig.setPosition(0);
        }
    }

    @Test
    public void logicAnalyserModeShowsDigitalChannelsAndTriggersOnTheChosenOne() {
        screen = new ScopeScreen();
        ScopeController scope = screen.activity.scoppy;
        screen.activity.findViewById(R.id.rhs_menu_mode_btn).performClick();
        ScopeScreen.pickFromPopup(R.id.mode_menu_logic_analyser);
        // The mode switch replaces the layout, so the test waits until the LA wrapper exists.
        ScopeScreen.waitFor("logic analyser layout",
                () -> screen.activity.findViewById(R.id.channel_overlay_wrapper_logic_analyser_layout_id) != null);
        assertTrue(scope.device.isSecondary());
        // The analogue channel overlays are gone in this mode.
        assertNull(screen.activity.findViewById(R.id.channel_overlay_1));
        assertNotNull(screen.activity.findViewById(R.id.channel_overlay_la_1));
        assertNotNull(screen.activity.findViewById(R.id.channel_overlay_la_8));

        // The Y-T frame draws each enabled digital channel as steps (two vertices per point).
        screen.run();
        xyz.zenlenex.scoppy.ui.opengl.YtGLSurfaceView view = screen.activity.findViewById(R.id.scope_gl_surface_view_main);
        // attach waits for the renderer to get its scope and sizes the surface, which draws need.
        ScopeScreen.attach(view);
        TraceRenderer renderer = (TraceRenderer) view.getScopeRenderer();
        SpectrumState frame = renderer.frameResult.touch;
        ScopeScreen.drawUntil("digital traces", renderer, () -> frame.bandStride > 0 && frame.bandCount > 0);
        // Two vertices per point, so each sample becomes a step.
        assertEquals(2, frame.sampleCount);
        for (int i = 0; i < frame.bandStride; i++) {
            // Digital channels have index 6 and up, and only they appear among the drawn traces.
            assertTrue(frame.traces[i].ch.channelIndex >= 6);
        }

        // With the first digital channel (index 6) off, the dialog's first entry is channel 7.
        InputController inputs = InputController.uiPoster.getCalibration(scope.host);
        // Channel 6 off, 7 and 8 on.
        for (int index = 6; index <= 8; index++) {
            inputs.getOrCreateRange(inputs.getCurrentType(), index).setEnabled(index != 6);
        }
        TriggerDialogFragment.Companion.show(screen.activity);
        ScopeScreen.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner channels = dialog.findViewById(R.id.latf_channel_spinner);
        // With 6 off the spinner lists 7 then 8, so position 1 is channel 8.
        channels.setSelection(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The trigger position takes the channel index, 8, not the spinner position.
        ScopeScreen.waitFor("trigger channel", () -> scope.channelConfig.getPosition() == 8);
    }
}
