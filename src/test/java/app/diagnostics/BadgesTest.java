/*
 * Starts the Demo input with cleared preferences for each test, then works the channel, trigger
 * and FFT badges through taps, long presses and their popup menus. A badge is read as its two
 * lines joined by "|". Changes reach the badges through the main looper and background work, so
 * results are polled with waitFor, while opening a popup or dialog needs only an idle looper.
 */
package app.diagnostics;

import static app.diagnostics.BadgeTestSupport.badge;
import static app.diagnostics.BadgeTestSupport.idle;
import static app.diagnostics.BadgeTestSupport.pick;
import static app.diagnostics.BadgeTestSupport.startDemo;
import static app.diagnostics.BadgeTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import app.channel.Channel;
import app.channel.InputController;
import app.channel.TriggerEdge;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The channel, trigger and FFT badges show the scope's state and open their menus and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class BadgesTest {

    @After
    public void tearDown() {
        BadgeTestSupport.reset();
    }

    @Test
    public void channelBadgeShowsScaleFollowsChannelAndOpensItsMenu() throws Exception {
        ScopeActivity activity = startDemo();
        // The pattern wants a decimal scale ending in "V/div" on the first line and "+0.00V" at
        // the start of the second; the message shows the actual text on failure.
        assertTrue(badge(activity, R.id.channel_badge_1), badge(activity, R.id.channel_badge_1).matches("\\d+\\.\\d+V/div\\|\\+0\\.00V.*"));

        activity.findViewById(R.id.channel_badge_1).performClick();
        idle();
        // The click opened this popup, and its items' visibility is set for an analog channel.
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertTrue(menu.findItem(R.id.channel_badge_menu_probe).isVisible());
        assertTrue(menu.findItem(R.id.channel_badge_menu_voltage_ranges).isVisible());
        assertFalse("formulas are for math channels only", menu.findItem(R.id.channel_badge_menu_settings).isVisible());

        // Long press: the analog channel's settings are its probe.
        activity.findViewById(R.id.channel_badge_1).performLongClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The probe dialog is recognised by its attenuation spinner.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.probe_settings_attenuation_spinner) != null);

        // A channel that is no longer available shows OFF.
        Channel ch1 = InputController.uiPoster.getCalibration(activity.scoppy.host).getRange(0);
        // getRange(0) is channel 1, the channel this badge shows.
        ch1.setEnabled(false);
        // With the second line empty, the badge reads only "OFF|".
        assertTrue(waitFor(() -> badge(activity, R.id.channel_badge_1).equals("OFF|")));
    }

    @Test
    public void triggerBadgeMenuSetsPositionAndEdge() throws Exception {
        ScopeActivity activity = startDemo();
        assertTrue(badge(activity, R.id.trigger_badge), badge(activity, R.id.trigger_badge).startsWith("CH1|"));

        // pick taps the badge, then the 25% item of the popup it opened.
        pick(activity, R.id.trigger_badge, R.id.trigger_badge_menu_horz_pos_25);
        assertTrue(waitFor(() -> badge(activity, R.id.trigger_badge).endsWith("25%")));
        pick(activity, R.id.trigger_badge, R.id.trigger_badge_menu_type_falling_edge);
        // The edge is checked first on the scope's config, then on the badge's glyph.
        assertTrue(waitFor(() -> activity.scoppy.channelConfig.getEdge() == TriggerEdge.FALLING_EDGE));
        assertTrue(waitFor(() -> badge(activity, R.id.trigger_badge).contains("⏋")));

        // Adjust level opens the level slider.
        pick(activity, R.id.trigger_badge, R.id.trigger_badge_menu_adjust_level);
        // The level slider is a popup window rather than a dialog, so the application's latest
        // popup window is checked.
        assertTrue(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void fftBadgesShowTheSpectrumRange() throws Exception {
        ScopeActivity activity = startDemo();
        pick(activity, R.id.rhs_menu_display_btn, R.id.display_menu_fft_yt);
        // The FFT badges exist only after the display menu switches to FFT, so their presence is
        // polled.
        assertTrue(waitFor(() -> activity.findViewById(R.id.fft_span_badge) != null));
        assertTrue(badge(activity, R.id.fft_span_badge).endsWith("Hz|"));
        assertTrue(badge(activity, R.id.fft_centre_badge).endsWith("Hz|"));
        assertTrue(badge(activity, R.id.fft_vert_badge).contains("/div"));

        activity.findViewById(R.id.fft_centre_badge).performClick();
        idle();
        // The exact class is compared, so a subclass of AlertDialog would fail.
        assertEquals(AlertDialog.class, ShadowDialog.getLatestDialog().getClass());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
