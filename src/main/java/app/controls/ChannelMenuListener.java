/*
 * Handles clicks in the channels popup, both on the two top-level channel entries and on the items
 * inside their submenus. A top-level click inflates channel_badge_menu into that entry's submenu
 * and prepares it for the channel. A submenu click is passed to the channel item handler. Both
 * paths use the channel and active mode taken from the InputController returned for the menu's
 * scope.
 */
package app.controls;

import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.PopupMenu;

import app.channel.Channel;
import app.channel.InputController;
import app.device.InputBase;
import app.scoppy.ui.ScoppyMenuHelper;

import xyz.zenlenex.scoppy.R;

public final class ChannelMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MainMenu this$0;
    public final PopupMenu $popup;

    public ChannelMenuListener(MainMenu mainMenu, PopupMenu popupMenu) {
        this.this$0 = mainMenu;
        this.$popup = popupMenu;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem clickedMenuItem) {
        // The top-level entries map to channel 0 or 1. Any other id belongs to a submenu item and
        // is marked -1, so the channel is worked out from which submenu contains the item.
        int channelIndex = 0;
        switch (clickedMenuItem.getItemId()) {
            case R.id.channels_menu_0:
                break;
            case R.id.channels_menu_1:
                channelIndex = 1;
                break;
            default:
                channelIndex = -1;
                break;
        }
        InputController inputController = InputController.uiPoster.getCalibration(this.this$0.scope.host);
        InputBase mode = inputController.getActiveMode();
        Channel channel = inputController.getRange(channelIndex >= 0 ? channelIndex : submenuChannel(clickedMenuItem));
        if (channelIndex >= 0) {
            this.$popup.getMenuInflater().inflate(R.menu.channel_badge_menu, clickedMenuItem.getSubMenu());
            SubMenu subMenu = clickedMenuItem.getSubMenu();
            if (subMenu != null) {
                ScoppyMenuHelper.prepareChannelMenu(subMenu, mode, this.this$0.scope, channel);
            }
        } else {
            ScoppyMenuHelper.onChannelMenuItemSelected(this.this$0.activity, clickedMenuItem, this.this$0.scope, mode, channel);
        }
        // Every click is reported as handled, whichever path it took.
        return true;
    }

    /**
     * The channel whose submenu holds item: 0 for the CH1 entry's submenu, 1 for CH2's.
     */
    private int submenuChannel(MenuItem item) {
        // Only CH2's submenu is searched, and items are compared by identity. An item not found
        // there falls back to channel 0, and so does every item when the CH2 entry or its submenu
        // is missing.
        MenuItem ch2 = this.$popup.getMenu().findItem(R.id.channels_menu_1);
        SubMenu ch2Menu = ch2 == null ? null : ch2.getSubMenu();
        for (int i = 0; ch2Menu != null && i < ch2Menu.size(); i++) {
            if (ch2Menu.getItem(i) == item) {
                return 1;
            }
        }
        return 0;
    }
}
