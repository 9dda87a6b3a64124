package app.diagnostics;

import android.app.Dialog;
import android.os.Bundle;

import app.channel.Channel;
import app.dialog.ChannelPickerFragment;
import app.scope.ScopeController;

/**
 * "Select channel" of the trigger badge: the picked channel becomes the trigger channel. The
 * "chid" argument holds the current trigger channel.
 */
public final class TriggerChannelDialog extends ChannelPickerFragment {
    // Read by BadgeMenuItemListener before it builds the dialog.
    public static final int channelIndex = 0;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        return createChannelDialog("Trigger Channel");
    }

    @Override
    public final void onChannelSelected(ScopeController scope, Channel channel) {
        scope.channelConfig.setPosition(channel.channelIndex);
    }
}
