/*
 * Tests four dialogs on the Demo input. The trigger chooser picks the second of two channels, and
 * the badge then names CH2. The level dialog is reached through the trigger badge's slider popup:
 * an empty entry leaves the level unchanged, and 2.2 shows as 2.20V. The FFT span dialog scales
 * the number by the chosen unit and refuses zero, keeping the old span. The time/div dialog must
 * turn 20 into exactly 20000000 ps. A TextValueDialog built by hand gets its arguments and
 * callback, and OK must pass the edited text to that callback.
 */
package app.dialog;

import static app.diagnostics.BadgeTestSupport.badge;
import static app.diagnostics.BadgeTestSupport.idle;
import static app.diagnostics.BadgeTestSupport.pick;
import static app.diagnostics.BadgeTestSupport.startDemo;
import static app.diagnostics.BadgeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.diagnostics.BadgeTestSupport;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The trigger-channel chooser and the number, SI-prefix and text value dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ValueDialogsTest {

    @After
    public void tearDown() {
        BadgeTestSupport.reset();
    }

    /**
     * Two steps: the badge menu item opens a slider popup, and that popup's value button opens the
     * number dialog returned here.
     */
    private static AlertDialog openTriggerLevelDialog(ScopeActivity activity) {
        pick(activity, R.id.trigger_badge, R.id.trigger_badge_menu_adjust_level);
        PopupWindow slider = shadowOf(activity.getApplication()).getLatestPopupWindow();
        slider.getContentView().findViewById(R.id.slider_popup_value_button).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void triggerChannelChooserAndNumberDialogSetTheTrigger() throws Exception {
        ScopeActivity activity = startDemo();
        AlertDialog chooser = (AlertDialog) pick(activity, R.id.trigger_badge, R.id.trigger_badge_menu_select_channel);
        // The chooser lists two channels.
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        shadowOf(chooser.getListView()).performItemClick(1);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Positions are zero-based, so item 1 is CH2, as the badge then confirms.
        assertEquals(1, activity.scoppy.channelConfig.getPosition());
        assertTrue(waitFor(() -> badge(activity, R.id.trigger_badge).startsWith("CH2|")));

        // Number dialog: an empty entry is dropped, a number becomes the level.
        AlertDialog level = openTriggerLevelDialog(activity);
        float before = activity.scoppy.channelConfig.getLevel();
        ((EditText) level.findViewById(R.id.choose_value_edittext)).setText("");
        level.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The pause gives a dropped entry time to have changed the level if it were going to, so
        // the equality below is meaningful.
        Thread.sleep(200);
        // A delta of 0 demands the exact same float.
        assertEquals(before, activity.scoppy.channelConfig.getLevel(), 0.0f);
        // The earlier dialog has been used, so a new one is opened for the second entry.
        level = openTriggerLevelDialog(activity);
        ((EditText) level.findViewById(R.id.choose_value_edittext)).setText("2.2");
        level.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The level 2.2 is shown with two decimals and a volt unit.
        assertTrue(waitFor(() -> badge(activity, R.id.trigger_badge).contains("2.20V")));
    }

    @Test
    public void prefixDialogScalesByTheUnitAndRefusesZeroSpan() throws Exception {
        ScopeActivity activity = startDemo();
        // Choosing this display item makes the FFT span badge available for the clicks below.
        pick(activity, R.id.rhs_menu_display_btn, R.id.display_menu_fft_yt);
        activity.findViewById(R.id.fft_span_badge).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.choose_value_edittext)).setText("2");
        ((Spinner) dialog.findViewById(R.id.choose_value_units)).setSelection(1);
        // Unit position 1 scales by a thousand here: 2 becomes 2000 Hz, shown as 2kHz.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> badge(activity, R.id.fft_span_badge).equals("2kHz|")));
        // A unit with no prefix leaves the number as it is.
        activity.findViewById(R.id.fft_span_badge).performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.choose_value_edittext)).setText("300");
        ((Spinner) dialog.findViewById(R.id.choose_value_units)).setSelection(0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Unit position 0 has no prefix, so 300 stays 300 Hz.
        assertTrue(waitFor(() -> badge(activity, R.id.fft_span_badge).equals("300Hz|")));

        activity.findViewById(R.id.fft_span_badge).performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.choose_value_edittext)).setText("0");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Span cannot be zero", ShadowToast.getTextOfLatestToast());
        // The refused zero leaves the span set before it.
        assertEquals("300Hz|", badge(activity, R.id.fft_span_badge));

        // Time/div in µs: 20 µs is 20000000 ps, not a picosecond short of it.
        activity.findViewById(R.id.topui_timebase).performClick();
        idle();
        // The timebase popup's value button opens the number dialog, which takes its value in
        // microseconds.
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.slider_popup_value_button).performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.choose_value_edittext)).setText("20");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 20 µs times 1000000 ps per µs is 20000000; the comparison is exact on a long.
        assertTrue(waitFor(() -> activity.scoppy.getTimebase() == 20000000L));
    }

    @Test
    public void textDialogHandsTheTextToItsCallback() throws Exception {
        ScopeActivity activity = startDemo();
        // The lambda cannot assign a local, so the callback stores its text here.
        AtomicReference<Object> got = new AtomicReference<>();
        TextValueDialog dialog = new TextValueDialog();
        Bundle args = new Bundle();
        args.putString("key-title", "Access Code");
        args.putString("key-initial-value", "abc");
        dialog.setArguments(args);
        // The callback is set through the companion before show; returning Unit.INSTANCE satisfies
        // the Kotlin function type.
        TextValueDialog.companion.setCallback(text -> {
            got.set(text);
            return Unit.INSTANCE;
        });
        dialog.show(activity.getSupportFragmentManager(), "text");
        // DialogFragment.show commits its fragment transaction asynchronously, so idling lets the
        // dialog be created.
        idle();
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        // The key-initial-value argument fills the field.
        assertEquals("abc", ((EditText) shown.findViewById(R.id.choose_text_value_edittext)).getText().toString());
        ((EditText) shown.findViewById(R.id.choose_text_value_edittext)).setText("xyz1");
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("xyz1", got.get());
    }
}
