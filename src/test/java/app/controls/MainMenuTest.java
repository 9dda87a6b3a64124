/*
 * Drives the right-hand panel's main menu on a freshly started Demo screen and checks each button
 * and popup against the controller state it changes. Each test starts from DemoScreen.start() and
 * reads the ScopeController from the activity. DemoScreen's open and choose tap a button, then
 * click an item through the popup's own listener. Changes that land off the main thread are
 * awaited with waitFor, which idles the main looper until the condition holds. Dialogs and
 * fragments are looked up only after idling the looper or executing pending fragment transactions.
 */
package app.controls;

import static app.controls.DemoScreen.choose;
import static app.controls.DemoScreen.open;
import static app.controls.DemoScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.channel.Channel;
import app.scope.ConnectionState;
import app.scope.ScopeController;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.billing.InAppPurchaseActivity;
import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The main menu of the right-hand panel, with the Demo input. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * Recreated before every test; scope is the activity's controller, whose fields the assertions
     * read.
     */
    private ScopeActivity activity;
    private ScopeController scope;

    @Before
    public void start() {
        // a new process: the app's controllers are statics that outlive a test
        activity = DemoScreen.start();
        scope = activity.scoppy;
    }

    /**
     * The panel the overlay controller currently holds. The cast only holds while the main menu,
     * not the controls panel, is showing.
     */
    private MainMenu menu() {
        return (MainMenu) activity.overlayController.holder;
    }

    @Test
    public void buttonsDoWhatTheirNamesSay() {
        // run / stop
        int before = scope.getMode();
        // Two clicks must move the mode away and then back to the exact starting value. waitFor is
        // needed because each change lands asynchronously.
        activity.findViewById(R.id.main_menu_run_button).performClick();
        waitFor(() -> scope.getMode() != before);
        activity.findViewById(R.id.main_menu_run_button).performClick();
        waitFor(() -> scope.getMode() == before);
        // Demo: no single shot, no PWM generator; not premium: upgrade shown
        assertEquals(View.GONE, activity.findViewById(R.id.main_menu_single_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rhs_menu_pwm_siggen_btn).getVisibility());
        // expand shows the controls panel, collapse goes back
        activity.findViewById(R.id.rhs_expand_btn).performClick();
        // Expand swaps the overlay holder to the controls panel, and the tab layout can be found
        // only once that panel is in the view tree.
        assertTrue(activity.overlayController.holder instanceof YtControlsMenu);
        assertNotNull(activity.findViewById(R.id.rhs_ctl_tablayout));
        activity.findViewById(R.id.rhs_collapse_btn).performClick();
        assertTrue(activity.overlayController.holder instanceof MainMenu);
        // upgrade opens the purchase screen
        activity.findViewById(R.id.rhs_menu_upgrade_btn).performClick();
        // The upgrade click is observed as the next intent the activity started, compared by
        // target class name.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(InAppPurchaseActivity.class.getName(), started.getComponent().getClassName());
        // help opens the docs page
        activity.findViewById(R.id.rhs_menu_help_btn).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // about
        activity.findViewById(R.id.rhs_menu_about_btn).performClick();
        // Idling lets the about dialog be created before its message view is looked up. The text
        // must contain the fixed number 1030.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("1030"));
        // save samples needs premium: no export popup
        PopupMenu previous = ShadowPopupMenu.getLatestPopupMenu();
        activity.findViewById(R.id.rhs_menu_save_samples_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If no popup was created, the latest popup is still the same instance, so assertSame
        // proves the export popup did not open. A premium dialog must appear instead.
        assertSame(previous, ShadowPopupMenu.getLatestPopupMenu());
        TextView premium = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(premium.getText().toString().contains("premium"));
        // PWM generator (hidden for Demo, its dialog still opens)
        activity.findViewById(R.id.rhs_menu_pwm_siggen_btn).performClick();
        // executePendingTransactions commits the dialog fragment's show so that getFragments lists
        // it. The button is hidden, yet its click handler still runs.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof app.dialog.SignalGenDialogFragment));
        // exit
        activity.findViewById(R.id.rhs_menu_exit_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modeAndDisplayPopupsSetTheScopeState() {
        // The ConnectionState is captured once, and every later check reads its fields directly
        // after the popup choices mutate it.
        ConnectionState state = scope.device;
        PopupMenu mode = open(activity, R.id.rhs_menu_mode_btn);
        assertTrue(mode.getMenu().findItem(R.id.mode_menu_oscilloscope).isChecked());
        choose(mode, mode.getMenu().findItem(R.id.mode_menu_logic_analyser));
        // Switching to the logic analyser sets the secondary flag and relabels the mode button. In
        // that mode the display button is hidden, so the switch back to the oscilloscope must
        // happen before the display popup can be used.
        waitFor(() -> state.isSecondary() && menu().modeButton.getText().toString().contains("Logic Analyzer"));
        assertEquals(View.GONE, activity.findViewById(R.id.rhs_menu_display_btn).getVisibility());
        mode = open(activity, R.id.rhs_menu_mode_btn);
        choose(mode, mode.getMenu().findItem(R.id.mode_menu_oscilloscope));
        waitFor(() -> !state.isSecondary() && menu().modeButton.getText().toString().contains("Oscilloscope"));

        PopupMenu display = open(activity, R.id.rhs_menu_display_btn);
        choose(display, display.getMenu().findItem(R.id.display_menu_xy_yt));
        // The XY/YT item sets primary and paused with active cleared. FFT flips all three flags
        // and sets mode 2, and these checks are synchronous.
        assertTrue(state.primary && state.paused && !state.active);
        display = open(activity, R.id.rhs_menu_display_btn);
        choose(display, display.getMenu().findItem(R.id.display_menu_fft));
        assertTrue(!state.primary && !state.paused && state.active);
        assertEquals(2, state.getMode());
        // FFT opens the controls panel
        assertTrue(activity.overlayController.holder instanceof YtControlsMenu);
    }

    @Test
    public void channelsAndMathsPopupsSwitchChannels() {
        // Index 0 and index 4 of the host's calibration are the channels the CH1 and M1 items act
        // on, as the assertions below require.
        Channel ch1 = app.channel.InputController.uiPoster.getCalibration(scope.host).getRange(0);
        boolean visible = ch1.isVisible();
        PopupMenu channels = open(activity, R.id.rhs_menu_channels_btn);
        MenuItem ch1Item = channels.getMenu().findItem(R.id.channels_menu_0);
        // Choosing the CH1 item opens its submenu. There, the enabled item mirrors the channel's
        // current visibility, and choosing it toggles that visibility asynchronously.
        choose(channels, ch1Item);
        MenuItem enabled = ch1Item.getSubMenu().findItem(R.id.channel_badge_menu_enabled);
        assertEquals(visible, enabled.isChecked());
        choose(channels, enabled);
        waitFor(() -> ch1.isVisible() != visible);

        Channel m1 = app.channel.InputController.uiPoster.getCalibration(scope.host).getRange(4);
        boolean on = m1.isEnabled();
        PopupMenu maths = open(activity, R.id.rhs_menu_maths_btn);
        // Asserting false on an inequality is an equality check: the M1 item's checked state must
        // match the channel's enabled flag before it is toggled.
        assertFalse(maths.getMenu().findItem(R.id.maths_main_menu_m1).isChecked() != on);
        choose(maths, maths.getMenu().findItem(R.id.maths_main_menu_m1));
        waitFor(() -> m1.isEnabled() != on);
        maths = open(activity, R.id.rhs_menu_maths_btn);
        choose(maths, maths.getMenu().findItem(R.id.maths_main_menu_edit));
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof app.dialog.MathSettingsFragment));
    }

    @Test
    public void settingsPopupItemsOpenDialogs() {
        // Each of these settings items must open exactly one new dialog fragment.
        int[] items = {R.id.settings_menu_connection_select, R.id.settings_menu_connection_settings,
                R.id.settings_menu_display_settings, R.id.settings_menu_firmware_settings_ch0,
                R.id.settings_menu_firmware_settings_connection, R.id.settings_menu_firmware_settings_gpio,
                R.id.settings_menu_firmware_settings_restore_defaults, R.id.settings_menu_rp2040_max_sample_rate};
        for (int item : items) {
            // The fragment list is copied before the click, and those entries are removed from the
            // list taken after it, so only what this item added remains. The resource entry name
            // labels a failing item in the assertion message.
            java.util.List<Fragment> before = new java.util.ArrayList<>(activity.getSupportFragmentManager().getFragments());
            PopupMenu settings = open(activity, R.id.rhs_menu_settings_btn);
            choose(settings, settings.getMenu().findItem(item));
            shadowOf(Looper.getMainLooper()).idle();
            activity.getSupportFragmentManager().executePendingTransactions();
            java.util.List<Fragment> after = new java.util.ArrayList<>(activity.getSupportFragmentManager().getFragments());
            after.removeAll(before);
            assertEquals(activity.getResources().getResourceEntryName(item), 1, after.size());
            ((androidx.fragment.app.DialogFragment) after.get(0)).dismissAllowingStateLoss();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
    }
}
