/*
 * Badge for the scope's input: it shows the connection state as text and colors. Its popup menu
 * offers device, log, reset and firmware actions, which BadgeMenuItemListener handles as type 0.
 * The constructor fixes which optional menu entries may appear and registers an observer on the
 * input's dispatcher whose results call scheduleUpdate. reset unregisters that observer and also
 * removes a second one from the controller's command queue. Subclasses supply the about-devices,
 * input settings and connection test actions by overriding the empty hooks.
 */
package app.diagnostics;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import app.device.DeviceInfo;
import app.device.InputBase;
import app.scope.ScopeController;

import xyz.zenlenex.scoppy.R;

public abstract class InputTypeBadge extends HorizontalBadge {
    public final FragmentActivity activity;
    public final ScopeController scoppy;
    public final InputBase input;
    public final boolean aboutDevicesVisible;
    public final boolean inputSettingsVisible;
    public final boolean firmwareSettingsVisible;
    public final InputBadgeObserver inputObserver;
    public final InputBadgeObserver scoppyObserver;

    // Bits 0x40, 0x80 and 0x100 of defaultsMask select the default for the matching flag.
    public InputTypeBadge(FragmentActivity activity, ScopeController scoppy, InputBase input, String label, boolean aboutDevices, boolean inputSettings, boolean firmwareSettings, int defaultsMask) {
        super(activity, scoppy, R.id.input_type_badge, label);
        // A set bit overrides the argument. For example, defaultsMask 0x140 forces aboutDevices to
        // false and firmwareSettings to true, while inputSettings keeps the value passed in.
        boolean aboutDevicesFlag = (defaultsMask & 0x40) != 0 ? false : aboutDevices;
        boolean inputSettingsFlag = (defaultsMask & 0x80) != 0 ? false : inputSettings;
        boolean firmwareSettingsFlag = (defaultsMask & 0x100) != 0 ? true : firmwareSettings;
        this.activity = activity;
        this.scoppy = scoppy;
        this.input = input;
        aboutDevicesVisible = aboutDevicesFlag;
        inputSettingsVisible = inputSettingsFlag;
        firmwareSettingsVisible = firmwareSettingsFlag;
        inputObserver = new InputBadgeObserver(this, 0);
        scoppyObserver = new InputBadgeObserver(this, 1);
        // Only the input observer is registered here; reset removes both observers.
        input.dispatcher.addListener(inputObserver);
    }

    @Override
    public final void reset() {
        input.dispatcher.removeListener(inputObserver);
        removeScoppyObserver();
    }

    @Override
    public void update() {
        InputBase input = this.input;
        // A closed input is skipped entirely, leaving the last text and colors in place.
        if (input.closed) {
            return;
        }
        int state = input.getStatus();
        // Full colors need status 3 with an empty status message; any message or any other status
        // paints the disabled background instead.
        if (input.statusMessage.length() == 0 && state == 3) {
            applyColors(true, null, null);
        } else {
            contentBackground.setBackgroundColor(disabledColor);
        }
        // Status 1 reads "NOT CONNECTED" when the controller's mode is 1 and "PRESS RUN TO START"
        // otherwise. Status 2 reads "WAITING...", and every other status, including 3 with a
        // message, reads "OK".
        String text = state == 1 ? scoppy.getMode() != 1 ? "PRESS RUN TO START" : "NOT CONNECTED" : state == 2 ? "WAITING..." : "OK";
        contentView.setText(text);
    }

    @Override
    public final void onBadgeClick(View badgeView) {
        PopupMenu popup = new PopupMenu(activity, badgeView);
        Menu menu = popup.getMenu();
        popup.getMenuInflater().inflate(R.menu.input_menu, menu);
        menu.findItem(R.id.input_menu_conn_test);
        // The input settings item is only ever made visible here, never hidden.
        if (inputSettingsVisible) {
            MenuItem settingsItem = menu.findItem(R.id.input_menu_input_settings);
            if (settingsItem != null) {
                settingsItem.setVisible(true);
            }
        }
        // The firmware submenu stays only when the flag is set and the device type is 3, the board
        // type is 10 or below, or the config is supported. For example, board 12 that is
        // unsupported on device type 1 hides it.
        boolean keepFirmwareSettings = false;
        if (firmwareSettingsVisible) {
            DeviceInfo fefConfig = DeviceInfo.lock.getFefConfig(scoppy.host);
            keepFirmwareSettings = true;
            if (fefConfig.deviceType != 3) {
                int boardType = fefConfig.boardType;
                if (boardType > 10 && !fefConfig.isSupported()) {
                    keepFirmwareSettings = false;
                }
            }
        }
        if (!keepFirmwareSettings) {
            MenuItem firmwareItem = menu.findItem(R.id.input_menu_firmware_settings_submenu);
            if (firmwareItem != null) {
                firmwareItem.setVisible(false);
            }
        }
        popup.setOnMenuItemClickListener(new BadgeMenuItemListener(this, 0));
        popup.show();
    }

    /**
     * Empty hooks called from the input menu; without an override, the matching items do nothing.
     */
    public void connectionTest() {}

    public final void removeScoppyObserver() {
        scoppy.commandQueue.removeListener(scoppyObserver);
    }

    public void showAboutDevices() {}

    public void showInputSettings() {}
}
