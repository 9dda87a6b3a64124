/*
 * Handles item clicks from the popup menus of the three badge kinds, choosing the branch by the
 * menu type given at construction. Type 0 treats the badge as an InputTypeBadge and acts on the
 * input menu, type 1 treats it as a ChannelBadge and forwards to ScoppyMenuHelper, and any other
 * value treats it as a TriggerBadge. Clicks on submenu headers adjust the visibility or checked
 * state of that submenu's items before it opens. Device and trigger changes are passed to
 * SharedHelper.postSafely instead of running inline, and every path reports the click as handled.
 */
package app.diagnostics;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import app.channel.TriggerEdge;
import app.channel.TriggerState;
import app.util.Check;
import app.config.FirmwareChannelSettingsFragment;
import app.config.FirmwareConnSettingsFragment;
import app.config.GpioSettingsDialog;
import app.config.RestartFragment;
import app.device.DebugLog;
import app.device.DeviceInfo;
import app.device.SharedHelper;
import app.dialog.ChannelAction;
import app.dialog.ConnectionTypeDialog;
import app.scoppy.ui.ScoppyMenuHelper;
import app.render.ViewFactory;
import app.session.RingBuffer;
import app.ui.slider.TrigLevelSliderPopup;
import util.BackgroundExecutor;
import app.scope.ScopeController;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.concurrent.ScheduledExecutorService;

import xyz.zenlenex.scoppy.R;

/**
 * The menu type must agree with the badge's class, because each branch casts the badge.
 * InputTypeBadge creates this listener with 0 and ChannelBadge with 1, and a mismatch throws
 * ClassCastException at click time.
 */
public final class BadgeMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final int menuType;
    public final HorizontalBadge badge;

    public BadgeMenuItemListener(HorizontalBadge horizontalBadge, int type) {
        this.menuType = type;
        this.badge = horizontalBadge;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // Stays false unless the select-type branch finds a rising-edge trigger; no other branch
        // reads it.
        boolean risingEdge = false;
        int type = this.menuType;
        HorizontalBadge horizontalBadge = this.badge;
        switch (type) {
            case 0: {
                InputTypeBadge inputTypeBadge = (InputTypeBadge) horizontalBadge;
                menuItem.getItemId();
                switch (menuItem.getItemId()) {
                    case R.id.input_menu_about_devices:
                        inputTypeBadge.showAboutDevices();
                        break;
                    case R.id.input_menu_about_firmware: {
                        // The config is looked up for the scope's host even when disconnected.
                        // Status 3 shows its summary alone, and any other status puts a
                        // not-connected note first so the summary reads as the last device seen.
                        DeviceInfo fefConfig = DeviceInfo.lock.getFefConfig(inputTypeBadge.scoppy.host);
                        int status = inputTypeBadge.input.status;
                        Check.showInfoDialog(inputTypeBadge.activity, "About Device",
                                status != 3 ? "Not connected.\n\nLast connected device: \n" + fefConfig.getSummary() : fefConfig.getSummary());
                        break;
                    }
                    case R.id.input_menu_conn_test:
                        inputTypeBadge.connectionTest();
                        break;
                    case R.id.input_menu_connected_device_submenu: {
                        Menu subMenu2 = menuItem.getSubMenu();
                        // Runs when the submenu header is clicked, before its items appear, so the
                        // about-devices entry becomes visible only when the badge allows it. This
                        // code never hides that entry, and a header without a submenu is ignored.
                        if (subMenu2 != null && inputTypeBadge.aboutDevicesVisible) {
                            subMenu2.findItem(R.id.input_menu_about_devices).setVisible(true);
                        }
                        break;
                    }
                    // Both channel entries open the same channel settings through ChannelAction
                    // and differ only in the channel index passed.
                    case R.id.input_menu_firmware_settings_ch0: {
                        int initialValue = FirmwareChannelSettingsFragment.INITIAL_VALUE;
                        ChannelAction.showForChannel(inputTypeBadge.activity, 0);
                        break;
                    }
                    case R.id.input_menu_firmware_settings_ch1: {
                        int initialValue = FirmwareChannelSettingsFragment.INITIAL_VALUE;
                        ChannelAction.showForChannel(inputTypeBadge.activity, 1);
                        break;
                    }
                    case R.id.input_menu_firmware_settings_connection:
                        new ChannelAction(20, 0).show(inputTypeBadge.activity);
                        break;
                    case R.id.input_menu_firmware_settings_gpio:
                        GpioSettingsDialog.Companion.show(inputTypeBadge.activity);
                        break;
                    case R.id.input_menu_firmware_settings_restore_defaults:
                        RestartFragment.Companion.show(inputTypeBadge.activity);
                        break;
                    case R.id.input_menu_firmware_settings_submenu: {
                        DeviceInfo fefConfig2 = DeviceInfo.lock.getFefConfig(inputTypeBadge.scoppy.host);
                        int boardType = fefConfig2.boardType;
                        // GPIO settings are offered for board types up to 10
                        boolean gpioAvailable;
                        // Worked through: board 3 keeps the GPIO item, board 10 keeps it, and
                        // board 11 sets gpioAvailable to false so the GPIO item is hidden.
                        if (boardType >= 10) {
                            gpioAvailable = boardType == 10;
                        } else {
                            gpioAvailable = true;
                        }
                        // Stays null when the submenu is absent, which makes the null check below
                        // skip the channels item.
                        MenuItem menuItemFindItem2 = null;
                        if (!gpioAvailable) {
                            Menu subMenu4 = menuItem.getSubMenu();
                            MenuItem menuItem2;
                            if (subMenu4 != null) {
                                menuItem2 = subMenu4.findItem(R.id.input_menu_firmware_settings_gpio);
                            } else {
                                menuItem2 = null;
                            }
                            if (menuItem2 != null) {
                                menuItem2.setVisible(false);
                            }
                        }
                        // Independently of the board type, an unsupported config hides the
                        // channels submenu. Both hides are skipped when the header has no submenu
                        // or the item is missing.
                        if (!fefConfig2.isSupported()) {
                            Menu subMenu = menuItem.getSubMenu();
                            if (subMenu != null) {
                                menuItemFindItem2 = subMenu.findItem(R.id.input_menu_firmware_settings_channels_submenu);
                            }
                            if (menuItemFindItem2 != null) {
                                menuItemFindItem2.setVisible(false);
                            }
                        }
                        break;
                    }
                    case R.id.input_menu_input_settings:
                        inputTypeBadge.showInputSettings();
                        break;
                    case R.id.input_menu_log: {
                        FragmentActivity activity = inputTypeBadge.activity;
                        DebugLog debugLog = inputTypeBadge.input.log;
                        StringBuilder sb2 = new StringBuilder();
                        RingBuffer history = debugLog.history;
                        ArrayList<String> arrayList;
                        // The entries are copied while holding the ring buffer's monitor, so the
                        // loop below walks a snapshot that later changes to the buffer do not
                        // affect.
                        synchronized (history) {
                            arrayList = new ArrayList<>(history.entries);
                        }
                        // Each entry becomes one line ending in a newline; an empty history
                        // produces an empty dialog body.
                        for (String line : arrayList) {
                            sb2.append(line);
                            sb2.append("\n");
                        }
                        String string = sb2.toString();
                        Check.showInfoDialog(activity, "Log", string);
                        break;
                    }
                    case R.id.input_menu_reset: {
                        // Resets the input on the background thread.
                        SharedHelper.postSafely(() -> {
                            // The lambda returns Unit to fit the Kotlin function type that
                            // postSafely accepts.
                            inputTypeBadge.input.onReset();
                            return Unit.INSTANCE;
                        });
                        break;
                    }
                    case R.id.input_menu_select_input:
                        new ConnectionTypeDialog().show(inputTypeBadge.activity.getSupportFragmentManager(), "InputSelectorDialogFragment");
                        break;
                    default:
                        break;
                }
                return true;
            }

            case 1: {
                ChannelBadge channelBadge = (ChannelBadge) horizontalBadge;
                // Every channel item, whatever its id, goes to ScoppyMenuHelper with the badge's
                // activity, controller, input and channel.
                ScoppyMenuHelper.onChannelMenuItemSelected(channelBadge.activity, menuItem, channelBadge.scoppy, channelBadge.input, channelBadge.channel);
                return true;
            }

            default: {
                TriggerBadge triggerBadge = (TriggerBadge) horizontalBadge;
                int itemId = menuItem.getItemId();
                FragmentActivity activity = triggerBadge.activity;
                ScopeController scoppy = triggerBadge.scoppyState;
                ScheduledExecutorService executor;
                switch (itemId) {
                    case R.id.trigger_badge_menu_adjust_level: {
                        ViewFactory viewModel = triggerBadge.viewModel;
                        TrigLevelSliderPopup trigLevelSliderPopup = new TrigLevelSliderPopup(activity, viewModel, scoppy);
                        TriggerState trigger = scoppy.channelConfig;
                        // Progress is the level times ten, truncated toward zero and shifted by
                        // 100. Level 2.5 gives 25 and a seek position of 125, level 2.57 also
                        // gives 125, and level -10 gives 0.
                        int progress = (int) (trigger.getLevel() * 10);
                        // The same formatted text goes to both the value label and the button, and
                        // show(false) is called only after the seek bar and both texts are set.
                        String textValue = trigLevelSliderPopup.formatVolts(trigger.getLevel());
                        trigLevelSliderPopup.seekBar.setProgress(progress + 100);
                        trigLevelSliderPopup.valueText.setText(textValue);
                        trigLevelSliderPopup.valueButton.setText(textValue);
                        trigLevelSliderPopup.show(false);
                        return true;
                    }
                    case R.id.trigger_badge_menu_horz_pos:
                        // The position header only opens its submenu, so no action is taken here.
                        return true;
                    // The TriggerSettingAction kind follows the item: 0 is rising edge, 1 is
                    // falling edge, and 2 to 6 are the 10, 25, 50, 75 and 90 position items in
                    // that order.
                    case R.id.trigger_badge_menu_horz_pos_10:
                        executor = BackgroundExecutor.executor;
                        SharedHelper.postSafely(new TriggerSettingAction(triggerBadge, 2));
                        return true;
                    case R.id.trigger_badge_menu_horz_pos_25:
                        executor = BackgroundExecutor.executor;
                        SharedHelper.postSafely(new TriggerSettingAction(triggerBadge, 3));
                        return true;
                    case R.id.trigger_badge_menu_horz_pos_50:
                        executor = BackgroundExecutor.executor;
                        SharedHelper.postSafely(new TriggerSettingAction(triggerBadge, 4));
                        return true;
                    case R.id.trigger_badge_menu_horz_pos_75:
                        executor = BackgroundExecutor.executor;
                        SharedHelper.postSafely(new TriggerSettingAction(triggerBadge, 5));
                        return true;
                    case R.id.trigger_badge_menu_horz_pos_90:
                        executor = BackgroundExecutor.executor;
                        SharedHelper.postSafely(new TriggerSettingAction(triggerBadge, 6));
                        return true;
                    case R.id.trigger_badge_menu_select_channel: {
                        int channelIndex = TriggerChannelDialog.channelIndex;
                        TriggerChannelDialog triggerChannelDialog = new TriggerChannelDialog();
                        // Passes the trigger's current channel position, read from the
                        // controller's trigger state at click time, under the "chid" argument key.
                        int channelId = scoppy.channelConfig.getPosition();
                        Bundle bundle = new Bundle();
                        bundle.putInt("chid", channelId);
                        triggerChannelDialog.setArguments(bundle);
                        triggerChannelDialog.show(activity.getSupportFragmentManager(), "triggerchannelsel");
                        return true;
                    }
                    case R.id.trigger_badge_menu_select_type: {
                        Menu subMenu5 = menuItem.getSubMenu();
                        if (subMenu5 != null) {
                            // Exactly one of the two edge items ends up checked: RISING_EDGE
                            // checks rising, and any other edge value checks falling. Nothing
                            // changes when the header has no submenu.
                            if (scoppy.channelConfig.getEdge() == TriggerEdge.RISING_EDGE) {
                                risingEdge = true;
                            }
                            subMenu5.findItem(R.id.trigger_badge_menu_type_rising_edge).setChecked(risingEdge);
                            subMenu5.findItem(R.id.trigger_badge_menu_type_falling_edge).setChecked(!risingEdge);
                        }
                        return true;
                    }
                    case R.id.trigger_badge_menu_type_falling_edge:
                        executor = BackgroundExecutor.executor;
                        SharedHelper.postSafely(new TriggerSettingAction(triggerBadge, 1));
                        return true;
                    case R.id.trigger_badge_menu_type_rising_edge:
                        executor = BackgroundExecutor.executor;
                        SharedHelper.postSafely(new TriggerSettingAction(triggerBadge, 0));
                        return true;
                    default:
                        // Unknown trigger ids are reported as handled without any action.
                        return true;
                }
            }
        }
    }
}
