/*
 * Tests the math channels MA1 and MA2 end to end. The Maths popup's Edit dialog sets MA1 to CH1 +
 * CH2 and MA2 to ABS(CH1) and switches both on. OK then enables ranges 4 and 5 in the calibration
 * that InputController.uiPoster returns for the host, and each frame drawn by the TraceRenderer
 * fills channels 4 and 5 from channels 0 and 1. The renderer runs against a GL10 proxy, and each
 * draw runs inside the input's channelsLock so the samples compared cannot change mid-check. A
 * restart reads the expressions back from preferences with both math channels off. On the other
 * input, the switch and OK only bring up the premium prompt.
 */
package app.dialog;

import static app.device.FreshStart.input;
import static app.device.FreshStart.startWith;
import static app.device.FreshStart.waitFor;
import static app.dialog.DialogTestSupport.idle;
import static app.dialog.DialogTestSupport.openFromMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.device.FreshStart;
import app.channel.Channel;
import app.channel.InputController;
import app.channel.RenderFlags;
import app.device.InputBase;
import app.device.InputChannel;
import app.render.SpectrumState;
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
import xyz.zenlenex.scoppy.ui.opengl.YtGLSurfaceView;

/** Maths popup > Edit, the math channels MA1 / MA2 and their evaluation each frame. */
@RunWith(RobolectricTestRunner.class)
public class MathSettingsFragmentTest {
    @After
    public void tearDown() {
        FreshStart.reset();
    }

    private static AlertDialog open(ScopeActivity activity) {
        return openFromMenu(activity, R.id.rhs_menu_maths_btn, R.id.maths_main_menu_edit);
    }

    private static String summary(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Channel range(ScopeActivity activity, int index) {
        // MA1 and MA2 are read at indices 4 and 5 of this range list.
        return InputController.uiPoster.getCalibration(activity.scoppy.host).getRange(index);
    }

    /** MA1 holds CH1 + CH2 and MA2 ABS(CH1), sample by sample, over at least one sample. */
    private static boolean computedFromTheChannels(InputBase demo) {
        InputChannel ch1 = demo.channels[0];
        InputChannel ch2 = demo.channels[1];
        InputChannel ma1 = demo.channels[4];
        InputChannel ma2 = demo.channels[5];
        // Returns false while no usable frame exists yet: MA1 or MA2 is missing, MA1 is empty, or
        // the two differ in length.
        if (ma1 == null || ma2 == null || ma1.getSampleCount() == 0 || ma1.getSampleCount() != ma2.getSampleCount()) {
            return false;
        }
        for (int i = 0; i < ma1.getSampleCount(); i++) {
            // Input samples are raw and go through scaleToValue first, while the math channels are
            // compared as stored, within 1e-4. For example, CH1 0.3 and CH2 -0.5 need MA1 -0.2 and
            // MA2 0.3.
            float v1 = ch1.scaleToValue(ch1.getSample(i, demo.channelsLock));
            float v2 = ch2.scaleToValue(ch2.getSample(i, demo.channelsLock));
            if (Math.abs(v1 + v2 - ma1.getSample(i, demo.channelsLock)) > 1e-4f
                    || Math.abs(Math.abs(v1) - ma2.getSample(i, demo.channelsLock)) > 1e-4f) {
                return false;
            }
        }
        return true;
    }

    /** The overlay's first lines: Min, Max and PP, each to two decimals. */
    private static boolean shows(TextView overlay, float min, float max) {
        // Parses the text after the five-character Min:/Max: prefixes and the four-character PP:
        // prefix. PP gets about twice the 0.006 tolerance because it is the difference of two
        // rounded values.
        String[] lines = overlay.getText().toString().split("\n");
        return lines.length > 2 && lines[0].startsWith("Min: ") && lines[1].startsWith("Max: ") && lines[2].startsWith("PP: ")
                && Math.abs(Float.parseFloat(lines[0].substring(5).trim()) - min) < 0.006f
                && Math.abs(Float.parseFloat(lines[1].substring(5).trim()) - max) < 0.006f
                && Math.abs(Float.parseFloat(lines[2].substring(4).trim()) - (max - min)) < 0.011f;
    }

    @Test
    public void ma1SumAndMa2AbsAreComputedFromTheChannelsAndSurviveARestart() throws Exception {
        ScopeActivity activity = startWith(204);
        AlertDialog dialog = open(activity);
        // The expression starts as CH1 + CH2, and its summary ends in (OFF) until the switch is
        // on.
        assertEquals("MA1 = CH1 + CH2 (OFF)", summary(dialog, R.id.math_settings_ma1_expression_summary));
        ((SwitchCompat) dialog.findViewById(R.id.math_settings_ma1_offon_button)).setChecked(true);
        ((SwitchCompat) dialog.findViewById(R.id.math_settings_ma2_offon_button)).setChecked(true);
        assertEquals("MA1 = CH1 + CH2", summary(dialog, R.id.math_settings_ma1_expression_summary));

        // MA2: operand 1 = ABS(CH1) in the operand editor, then no operator after it
        dialog.findViewById(R.id.math_settings_ma2_operand1_button).performClick();
        idle();
        // The operand editor opens as its own dialog on top of the math dialog.
        AlertDialog operand = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, operand);
        ((Spinner) operand.findViewById(R.id.math_operand_settings_source_type_spinner)).setSelection(0);
        ((Spinner) operand.findViewById(R.id.math_operand_settings_function_spinner)).setSelection(1);
        // Idles so the spinner selections are handled before OK reads them.
        idle();
        operand.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("ABS(CH1)", summary(dialog, R.id.math_settings_ma2_operand1_summary));
        ((Spinner) dialog.findViewById(R.id.math_settings_ma2_operator12_spinner)).setSelection(0);
        // Operator item 0 leaves MA2 as the single operand, as the summary then shows.
        idle();
        assertEquals("MA2 = ABS(CH1)", summary(dialog, R.id.math_settings_ma2_expression_summary));
        // The neutral button starts an activity for the help page, and only that intent's data is
        // checked.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("https://help.example/app-help/math", shadowOf(activity).getNextStartedActivity().getDataString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Enabling happens after the click returns, so both ranges are polled.
        assertTrue(waitFor(10000, () -> range(activity, 4).isEnabled() && range(activity, 5).isEnabled()));
        assertFalse(dialog.isShowing());

        // frames: with the Demo board streaming, the renderer builds them and evaluates the math
        // channels from CH1 / CH2 (under the channels' lock, so no new samples come in between)
        activity.findViewById(R.id.main_menu_run_button).performClick();
        InputBase demo = input(activity);
        // The renderer is driven by hand here: onSurfaceCreated, onSurfaceChanged and onDrawFrame
        // are called directly.
        TraceRenderer renderer = (TraceRenderer) ((YtGLSurfaceView) activity.findViewById(R.id.scope_gl_surface_view_main)).getScopeRenderer();
        // Every GL10 call goes to a proxy that does nothing and returns null.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class}, (p, m, a) -> null);
        renderer.onSurfaceCreated(gl, new EGLConfig() { });
        renderer.onSurfaceChanged(gl, 1000, 800);
        assertTrue(waitFor(10000, () -> {
            synchronized (demo.channelsLock) {
                RenderFlags.INSTANCE.setWaveVisible(true);
                renderer.onDrawFrame(gl);
                // Checked while still holding the lock, so the compared samples are the ones this
                // draw used.
                return computedFromTheChannels(demo);
            }
        }));

        // MA1's measurement overlay (after CH1's and CH2's) shows the min, max and peak-to-peak of
        // MA1's own samples over the frame just drawn
        float[] drawn = {Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY};
        synchronized (demo.channelsLock) {
            RenderFlags.INSTANCE.setGridVisible(true);
            renderer.onDrawFrame(gl);
            // frameResult.touch gives the sample range of this draw, from firstSample to
            // lastSample inclusive. MA1's min and max are taken over exactly that range.
            SpectrumState frame = renderer.frameResult.touch;
            for (int i = frame.firstSample; i <= frame.lastSample; i++) {
                drawn[0] = Math.min(drawn[0], demo.channels[4].getSample(i, demo.channelsLock));
                drawn[1] = Math.max(drawn[1], demo.channels[4].getSample(i, demo.channelsLock));
            }
        }
        View ma1 = activity.findViewById(R.id.channel_overlay_3);
        assertEquals("MA1=CH1+CH2", ((TextView) ma1.findViewById(R.id.channel_overlay_heading)).getText().toString());
        TextView measured = ma1.findViewById(R.id.channel_overlay_content);
        // The overlay text updates later, so it is polled. For example, a min of -1.20 and a max
        // of 0.80 must show PP 2.00.
        assertTrue(measured.getText().toString(), waitFor(10000, () -> shows(measured, drawn[0], drawn[1])));

        // restart: the expressions come back from the preferences; math channels start off
        ScopeActivity again = startWith(204);
        // On the new activity, MA1 starts disabled, yet both expressions are rebuilt and print
        // with single spaces.
        assertFalse(range(again, 4).isEnabled());
        assertEquals("CH1 + CH2", range(again, 4).getConfig().buildExpression().toExpression(" ", false));
        assertEquals("ABS(CH1)", range(again, 5).getConfig().buildExpression().toExpression(" ", false));
        // Opening the dialog on the new activity shows MA2 marked (OFF).
        assertEquals("MA2 = ABS(CH1) (OFF)", summary(open(again), R.id.math_settings_ma2_expression_summary));
    }

    @Test
    public void otherInputsShowThePremiumPromptAndApplyNothing() throws Exception {
        // A different input from the first test, started with preset connection keys. On this
        // input the math features are refused.
        ScopeActivity activity = startWith(110, "ncm", 1L, "fesn", "nobody");
        AlertDialog dialog = open(activity);
        ((SwitchCompat) dialog.findViewById(R.id.math_settings_ma1_offon_button)).setChecked(true);
        // Turning the switch on alone raises the premium prompt.
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("This feature requires the premium upgrade.", summary(prompt, android.R.id.message));
        prompt.dismiss();

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK shows a second prompt. The wait looks for a latest dialog that is neither the first
        // prompt nor the settings dialog.
        assertTrue(waitFor(10000, () -> ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog() != dialog));
        assertEquals("This feature requires the premium upgrade.",
                summary((AlertDialog) ShadowDialog.getLatestDialog(), android.R.id.message));
        assertTrue(dialog.isShowing());
        Thread.sleep(300);
        idle();
        // After a pause, range 4 is still disabled, so the refused OK applied nothing.
        assertFalse(range(activity, 4).isEnabled());
    }
}
