/*
 * Handles item picks from the popups that MenuActionListener builds, with menuId naming the popup:
 * 0 display, 1 settings, 2 export, 3 maths, and any other value the mode menu. Display picks write
 * view flags straight into the scope's connection state and post it. Mode and maths picks are
 * wrapped in a DeferredAction and posted through SharedHelper.postSafely, settings picks open
 * dialogs, and export picks start a result launcher held by the activity. Every branch returns
 * true, so each click counts as handled.
 */
package app.controls;

import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import app.channel.CompositeHelper;
import app.channel.ResultView;
import app.config.FirmwareConnSettingsFragment;
import app.config.GpioSettingsDialog;
import app.config.RestartFragment;
import app.device.SharedHelper;
import app.dialog.ConnectionTypeDialog;
import app.dialog.ChannelAction;
import app.dialog.DisplaySettingsDialog;
import app.dialog.MathSettingsFragment;
import app.dialog.NetworkSettingsDialog;
import app.dialog.SampleRateDialog;
import app.eventloop.ContextUtils;
import app.scope.ConnectionState;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class MenuSelectionListener implements PopupMenu.OnMenuItemClickListener {
    public final int menuId;
    public final MainMenu host;

    public MenuSelectionListener(MainMenu mainMenu, int i) {
        this.menuId = i;
        this.host = mainMenu;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        MainMenu mainMenu = this.host;
        // Declared here so the mode branch can choose its action in the inner switch and post it
        // once afterwards.
        DeferredAction deferredAction;
        switch (this.menuId) {
            case 0: {
                boolean fft;
                boolean yt;
                boolean xy;
                // Each display entry sets which of the FFT, YT and XY views are shown. An unknown
                // id clears all three, and the help entry returns before any state is touched.
                switch (menuItem.getItemId()) {
                    case R.id.display_menu_fft:
                        fft = true;
                        yt = false;
                        xy = false;
                        break;
                    case R.id.display_menu_fft_yt:
                        fft = true;
                        yt = true;
                        xy = false;
                        break;
                    case R.id.display_menu_fft_yt_xy:
                        fft = true;
                        yt = true;
                        xy = true;
                        break;
                    case R.id.display_menu_help:
                        ContextUtils.openUrl(mainMenu.activity, "https://docs.example/app-help/XY");
                        return true;
                    case R.id.display_menu_xy:
                        fft = false;
                        yt = false;
                        xy = true;
                        break;
                    case R.id.display_menu_xy_yt:
                        fft = false;
                        yt = true;
                        xy = true;
                        break;
                    case R.id.display_menu_yt:
                        fft = false;
                        yt = true;
                        xy = false;
                        break;
                    default:
                        fft = false;
                        yt = false;
                        xy = false;
                        break;
                }
                // The flags land in fields whose names differ from the views: primary takes YT,
                // paused takes XY and active takes FFT, and mode is 2 only with FFT. For example,
                // display_menu_xy_yt gives primary true, paused true, active false and mode 0.
                ConnectionState connectionState = mainMenu.scope.device;
                connectionState.primary = yt;
                connectionState.paused = xy;
                connectionState.active = fft;
                connectionState.mode = fft ? 2 : 0;
                connectionState.post(0, connectionState);
                // Choosing any layout that includes FFT also forwards a click for rhs_expand_btn
                // to the menu manager.
                if (fft) {
                    mainMenu.menuManager.onMenuButtonClicked(mainMenu, R.id.rhs_expand_btn);
                }
                return true;
            }
            case 1:
                // Each listed settings entry just opens its dialog on the host activity. Ids not
                // listed still report the click as handled.
                switch (menuItem.getItemId()) {
                    case R.id.settings_menu_connection_select:
                        ConnectionTypeDialog.Companion.show(mainMenu.activity);
                        return true;
                    case R.id.settings_menu_connection_settings:
                        NetworkSettingsDialog.Companion.show(mainMenu.activity);
                        return true;
                    case R.id.settings_menu_display_settings:
                        DisplaySettingsDialog.Companion.show(mainMenu.activity);
                        return true;
                    // The per-channel firmware settings pass channel indexes 0 and 1.
                    case R.id.settings_menu_firmware_settings_ch0:
                        ChannelAction.showForChannel(mainMenu.activity, 0);
                        return true;
                    case R.id.settings_menu_firmware_settings_ch1:
                        ChannelAction.showForChannel(mainMenu.activity, 1);
                        return true;
                    case R.id.settings_menu_firmware_settings_connection:
                        new ChannelAction(20, 0).show(mainMenu.activity);
                        return true;
                    case R.id.settings_menu_firmware_settings_gpio:
                        GpioSettingsDialog.Companion.show(mainMenu.activity);
                        return true;
                    case R.id.settings_menu_firmware_settings_restore_defaults:
                        RestartFragment.Companion.show(mainMenu.activity);
                        return true;
                    case R.id.settings_menu_rp2040_max_sample_rate:
                        FragmentActivity activity = mainMenu.activity;
                        // This dialog is shown through the activity's fragment manager under its
                        // own tag, not through a companion helper like the others.
                        new SampleRateDialog().show(activity.getSupportFragmentManager(), "rp2040settingsdialog");
                        return true;
                    case R.id.settings_menu_rp2040_settings_help:
                        ContextUtils.openUrl(mainMenu.activity, "https://docs.example/app-help/rp2040-settings");
                        return true;
                    default:
                        return true;
                }
            case 2:
                // SAMPLE_RECORD is the fallback for the record entry and for any unlisted id. Only
                // the framepoint and visible-samples entries override it.
                ResultView resultView = ResultView.SAMPLE_RECORD;
                switch (menuItem.getItemId()) {
                    case R.id.export_menu_framepoints:
                        resultView = ResultView.FRAMEPOINT_RESULTS;
                        break;
                    case R.id.export_menu_visible_samples:
                        resultView = ResultView.VISIBLE_SAMPLES;
                        break;
                }
                FragmentActivity currentActivity = mainMenu.activity;
                // Export needs the host activity to be a ScopeActivity with a launcherHelper whose
                // tertiary launcher is set. If any of these is missing, the pick does nothing.
                ScopeActivity scopeActivity = currentActivity instanceof ScopeActivity ? (ScopeActivity) currentActivity : null;
                if (scopeActivity != null) {
                    CompositeHelper compositeHelper = scopeActivity.launcherHelper;
                    if (compositeHelper != null) {
                        // The chosen view is stored on the helper before launching, and
                        // "samples.csv" is passed as the launcher's input.
                        compositeHelper.secondary = resultView;
                        ActivityResultLauncher launcher = (ActivityResultLauncher) compositeHelper.tertiary;
                        if (launcher != null) {
                            launcher.launch("samples.csv");
                        }
                    }
                }
                return true;
            case 3:
                switch (menuItem.getItemId()) {
                    // Edit opens the maths settings. M1 and M2 post DeferredAction codes 0 and 1,
                    // which toggle ranges 4 and 5, the same ranges whose enabled state set these
                    // items' check marks.
                    case R.id.maths_main_menu_edit:
                        MathSettingsFragment.COMPANION.show(mainMenu.activity);
                        return true;
                    case R.id.maths_main_menu_m1:
                        SharedHelper.postSafely(new DeferredAction(mainMenu, 0));
                        return true;
                    case R.id.maths_main_menu_m2:
                        SharedHelper.postSafely(new DeferredAction(mainMenu, 1));
                        return true;
                    default:
                        return true;
                }
            default:
                // Mode picks map logic analyser to DeferredAction code 4 and oscilloscope to code
                // 3. Any other id returns without posting anything.
                switch (menuItem.getItemId()) {
                    case R.id.mode_menu_logic_analyser:
                        deferredAction = new DeferredAction(mainMenu, 4);
                        break;
                    case R.id.mode_menu_oscilloscope:
                        deferredAction = new DeferredAction(mainMenu, 3);
                        break;
                    default:
                        return true;
                }
                SharedHelper.postSafely(deferredAction);
                return true;
        }
    }
}
