/*
 * Turns a click in the channel-picker dialog into an action chosen by which constructor built the
 * listener. The first constructor sets action 0: a click applies the fragment's current selection
 * to the scope controller and closes the dialog. The second sets action 1: a click on a list row
 * only records that channel as the fragment's selection, and the dialog stays open.
 */
package app.dialog;

import android.content.DialogInterface;

import java.util.List;

import app.channel.Channel;
import app.scope.ScopeController;
import app.util.Check;

public final class ChannelDialogListener implements DialogInterface.OnClickListener {

    public final int action;
    public final ChannelPickerFragment fragment;
    public final Object argument;

    public ChannelDialogListener(ChannelPickerFragment channelPickerFragment, ScopeController scopeController) {
        this.action = 0;
        this.fragment = channelPickerFragment;
        this.argument = scopeController;
    }

    public ChannelDialogListener(List list, ChannelPickerFragment channelPickerFragment) {
        this.action = 1;
        this.argument = list;
        this.fragment = channelPickerFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Only the two constructors set action, to 0 or 1, so every non-zero value takes the
        // default branch and argument is always a List there.
        switch (this.action) {
            case 0:
                ScopeController scopeController = (ScopeController) this.argument;
                ChannelPickerFragment channelPickerFragment = this.fragment;
                int defaultId = ChannelPickerFragment.defaultId;
                Check.paramNotNull(channelPickerFragment, "this$0");
                Check.paramNotNull(scopeController, "$scoppy");
                channelPickerFragment.onChannelSelected(scopeController, channelPickerFragment.getSelectedChannel());
                // Cancelling here closes the dialog once the selection has been handed to the
                // controller.
                dialogInterface.cancel();
                return;
            default:
                List list = (List) this.argument;
                ChannelPickerFragment channelPickerFragment2 = this.fragment;
                int defaultId2 = ChannelPickerFragment.defaultId;
                Check.paramNotNull(list, "$availableChannels");
                Check.paramNotNull(channelPickerFragment2, "this$0");
                Check.paramNotNull(dialogInterface, "<anonymous parameter 0>");
                // Button clicks pass negative values for which (for example BUTTON_POSITIVE is
                // -1), and those fall outside the list. So only row taps at 0..size-1 change the
                // selection; for example, which = 2 with three channels picks the third.
                if (which >= 0 && which < list.size()) {
                    channelPickerFragment2.setSelectedChannel((Channel) list.get(which));
                    return;
                }
                return;
        }
    }
}
