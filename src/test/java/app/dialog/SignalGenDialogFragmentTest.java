/*
 * Exercises the PWM signal generator dialog opened from the right-hand menu. open clicks the menu
 * button and returns the latest dialog. choose sets the function spinner and then the frequency
 * spinner, idling after each so each listener has run before the next step. The first test picks a
 * custom 2500 Hz and checks the type-84 frame on the board and the FrequencyConfig fields. It also
 * checks that reopening restores every choice and that help opens a page. The second test walks
 * the edges of the custom range, each refused with the dialog left open, then applies a preset.
 */
package app.dialog;

import static app.device.FreshStart.startWith;
import static app.device.FreshStart.waitFor;
import static app.dialog.DialogTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.device.FreshStart;
import app.sampling.FrequencyConfig;

import board.BoardStandIn;

import java.nio.ByteBuffer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The PWM signal generator dialog (main menu button). */
@RunWith(RobolectricTestRunner.class)
public class SignalGenDialogFragmentTest {
    /**
     * A fresh board for each test instance; tearDown closes it.
     */
    private final BoardStandIn board = new BoardStandIn();

    @After
    public void tearDown() {
        FreshStart.reset();
        board.close();
    }

    private static AlertDialog open(ScopeActivity activity) {
        // The dialog is shown by the button's click; idling lets it appear before ShadowDialog is
        // asked for it.
        activity.findViewById(R.id.rhs_menu_pwm_siggen_btn).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a function and frequency position; "Custom" is the frequency list's last entry. */
    private static void choose(AlertDialog dialog, int function, int frequency) {
        ((Spinner) dialog.findViewById(R.id.pwm_sig_gen_func_spinner)).setSelection(function);
        // Lets the function spinner's listener finish before the frequency spinner is touched.
        idle();
        ((Spinner) dialog.findViewById(R.id.pwm_sig_gen_freq_spinner)).setSelection(frequency);
        // After this, the custom row's visibility reflects the chosen frequency entry.
        idle();
    }

    @Test
    public void customFrequencyIsSentToTheBoardAndShownAgain() throws Exception {
        ScopeActivity activity = DialogTestSupport.startOnBoard(board);

        AlertDialog dialog = open(activity);
        Spinner frequencies = dialog.findViewById(R.id.pwm_sig_gen_freq_spinner);
        choose(dialog, 1, 5);
        // With function 1, position 5 is Custom, and choosing it shows the custom frequency row.
        assertEquals("Custom", frequencies.getSelectedItem());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.pwm_sig_gen_custom_freq_row).getVisibility());
        ((EditText) dialog.findViewById(R.id.pwm_sig_gen_custom_freq)).setText("2500");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The dialog writes the generator settings into this config.
        FrequencyConfig config = activity.scoppy.sampleBuffer;
        // the board's signal generator frame (84): function at byte 6, frequency in Hz at bytes 8-11
        assertTrue(waitFor(10000, () -> board.lastReceived.containsKey(84)));
        byte[] frame = board.lastReceived.get(84);
        // The frame holds the chosen function, 1, at byte 6.
        assertEquals(1, frame[6]);
        // ByteBuffer reads big-endian by default, so bytes 8-11 hold 2500 with the most
        // significant byte first.
        assertEquals(2500, ByteBuffer.wrap(frame, 8, 4).getInt());
        assertEquals(1, config.getFunction());
        // With Custom chosen, the preset frequency is 0 and the custom value is stored multiplied
        // by 1000: 2500 becomes 2500000.
        assertEquals(0L, config.getFrequency());
        assertEquals(2500000L, config.getCustomFrequency());

        AlertDialog again = open(activity);
        assertEquals(1, ((Spinner) again.findViewById(R.id.pwm_sig_gen_func_spinner)).getSelectedItemPosition());
        assertEquals("Custom", ((Spinner) again.findViewById(R.id.pwm_sig_gen_freq_spinner)).getSelectedItem());
        // The custom field shows the value back as 2500, without the factor of 1000.
        assertEquals("2500", ((EditText) again.findViewById(R.id.pwm_sig_gen_custom_freq)).getText().toString());
        // On the reopened dialog the neutral help button is visible and starts the help page.
        View help = again.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(View.VISIBLE, help.getVisibility());
        help.performClick();
        assertEquals("https://help.example/app-help/Signal-Generator",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void presetFrequencyAppliesAndCustomOutOfRangeIsRefused() throws Exception {
        ScopeActivity activity = startWith(204);
        FrequencyConfig config = activity.scoppy.sampleBuffer;
        AlertDialog dialog = open(activity);
        choose(dialog, 1, 5);
        EditText custom = dialog.findViewById(R.id.pwm_sig_gen_custom_freq);
        // These cover empty input, one below the lower bound of 10, and one above the upper bound
        // of 1250000; all three get the same toast.
        for (String bad : new String[] {"", "9", "1250001"}) {
            custom.setText(bad);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("Please enter a frequency value between 10 and 1250000", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // No refused value reached the config, so the function is still 0.
        assertEquals(0, config.getFunction());

        // Function 1 with preset position 0 replaces the custom entry; the apply is then polled
        // for.
        choose(dialog, 1, 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(10000, () -> config.getFunction() == 1));
        // Preset position 0 is stored as a frequency of 100000.
        assertEquals(100000L, config.getFrequency());
    }
}
