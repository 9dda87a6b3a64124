/*
 * Exercises the RP2040 max sample-rate dialog from the settings menu. The first test starts on a
 * BoardStandIn and waits for its status frame to carry SR_0_5. It checks that the three-item list
 * opens with item 0 checked, then picks item 2. That choice's code must be saved under rp2040msr
 * and reach the board, and reopening must check item 2. The second test shows that OK on the
 * stored choice writes no preference.
 */
package app.dialog;

import static app.device.FreshStart.startWith;
import static app.device.FreshStart.waitFor;
import static app.dialog.DialogTestSupport.idle;
import static app.dialog.DialogTestSupport.openFromMenu;
import static app.dialog.DialogTestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;

import app.device.FreshStart;
import app.device.SampleRate;

import board.BoardStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Settings > RP2040 max sample rate. */
@RunWith(RobolectricTestRunner.class)
public class SampleRateDialogTest {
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
        return openFromMenu(activity, R.id.rhs_menu_settings_btn, R.id.settings_menu_rp2040_max_sample_rate);
    }

    /** The max sample-rate code in the last status frame (type 80) the board received: after its item list. */
    private int rateInLastStatus() {
        // lastReceived maps a frame type to the latest bytes of that type; until a type-80 frame
        // arrives it is null and -1 is returned.
        byte[] status = board.lastReceived.get(80);
        // Byte 11 holds the item count and the items start at byte 12, so with 3 items the rate
        // code is at index 15.
        return status == null ? -1 : status[12 + status[11]];
    }

    @Test
    public void pickedRateIsSavedAndSentToTheBoard() throws Exception {
        ScopeActivity activity = DialogTestSupport.startOnBoard(board);
        // Allows up to 10 s for the board to receive a status frame with the default rate.
        assertTrue(waitFor(10000, () -> rateInLastStatus() == SampleRate.SR_0_5.code));

        AlertDialog dialog = open(activity);
        assertEquals(3, dialog.getListView().getCount());
        // The default rate is the list's first entry.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog.getListView()).performItemClick(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The list position maps to this SampleRate; its code is both the stored value and the
        // byte the board must receive.
        SampleRate picked = SampleRateOptions.sampleRates.get(2);
        assertEquals(picked.code, prefs().getLong("rp2040msr", -1));
        assertTrue(waitFor(10000, () -> rateInLastStatus() == picked.code));
        AlertDialog again = open(activity);
        assertEquals(2, again.getListView().getCheckedItemPosition());
        again.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("https://help.example/app-help/rp2040-max-sample-rate-setting",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void okWithTheStoredRateChangesNothing() throws Exception {
        // This test never uses the board; only the stored preference matters.
        ScopeActivity activity = startWith(204);
        AlertDialog dialog = open(activity);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the rate already in use writes nothing, so the key stays absent instead of
        // being set.
        assertFalse(prefs().contains("rp2040msr"));
    }
}
