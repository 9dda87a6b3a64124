/*
 * Checks how the single-shot button treats the time a capture will take. A fast sample rate arms
 * at once, a slow one brings up a warning that must be accepted, and a slower one is refused with
 * an error. start fixes the record length for every test. single then sets a rate, presses the
 * button and returns whatever dialog appeared, which the test reads through message.
 */
package app.scope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.device.FreshStart;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Single shot from the main menu, with the long-capture warning and the abort prompt. */
@RunWith(RobolectricTestRunner.class)
public class AbortPromptTaskTest {
    private ScopeActivity activity;
    private ScopeController scope;

    @Before
    public void start() {
        // USB input: the Demo input has no single-shot button (MainMenu.update hides it).
        activity = FreshStart.start(100L);
        scope = activity.scoppy;
        // A record of 2^15 samples per channel.
        scope.setTriggerPosition(15);
    }

    @After
    public void tearDown() {
        FreshStart.reset();
    }

    /**
     * Idles the main looper every 20 ms until condition holds or 5 s pass. It returns the final
     * check rather than failing, so each caller decides whether a timeout matters.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Sets the sample rate (in Hz) and presses the single-shot button. */
    private Dialog single(long rateHz) {
        // Cleared so the dialog returned belongs to this press, and no earlier dialog can end the
        // wait.
        ShadowDialog.reset();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_single_button).getVisibility());
        // The rate is passed multiplied by 1000, so 1000 Hz becomes 1,000,000.
        scope.setTimeOffset(rateHz * 1000);
        activity.findViewById(R.id.main_menu_single_button).performClick();
        try {
            // Ends on a dialog or on mode 3, the mode these tests take as armed. The short capture
            // brings no dialog, so null is returned for it.
            waitFor(() -> ShadowDialog.getLatestDialog() != null || scope.getMode() == 3);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void shortCaptureArmsTheSingleShot() throws Exception {
        single(1000000);
        assertEquals(3, scope.getMode());
    }

    @Test
    public void captureOverTenSecondsAsksAndProceedArms() throws Exception {
        // At 1000 Hz the 2^15 = 32768 samples take 32.8 s, which the message states as at least 32
        // seconds.
        AlertDialog prompt = (AlertDialog) single(1000);
        assertNotNull(prompt);
        assertTrue(message(prompt), message(prompt).startsWith("Warning\nAquisition will take at least 32 seconds"));
        assertTrue(scope.getMode() != 3);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(waitFor(() -> scope.getMode() == 3));
    }

    @Test
    public void captureOfFiftySecondsOrMoreIsRefused() throws Exception {
        // At 500 Hz the same record takes 65.5 s, hence at least 65 seconds.
        Dialog error = single(500);
        assertNotNull(error);
        assertTrue(message(error), message(error).startsWith("Error\nAquisition would take at least 65 seconds"));
        // Gives background work time to arm if it would, so the check below proves the capture
        // stayed unarmed.
        Thread.sleep(200);
        assertTrue(scope.getMode() != 3);
    }
}
