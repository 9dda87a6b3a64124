/*
 * Base for dialogs that ask the user to choose one channel. A subclass builds its dialog with
 * createChannelDialog and implements onChannelSelected. The dialog lists the current input's
 * channels sorted by channelIndex and preselects the channel given in the "chid" argument. The
 * current choice is kept in selectedChannel for the OK listener.
 */
package app.dialog

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.channel.Channel
import app.channel.InputController
import app.data.ScoppyHelper
import app.diagnostics.DialogCancelListener
import app.scope.ScopeController

abstract class ChannelPickerFragment : DialogFragment() {
    var selectedChannel: Channel? = null

    abstract fun onChannelSelected(
        scope: ScopeController,
        channel: Channel
    )

    @Suppress("SameParameterValue")
    fun createChannelDialog(title: String): AlertDialog {
        val activity = activity
        val selectedDialog: AlertDialog?
        if (activity == null) {
            selectedDialog = null
        } else {
            val scopeModel = ScoppyHelper.createScopeViewModel(activity.application)
            val scope = ScopeController.companion.getScoppy(scopeModel)
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(title)
            builder.setNegativeButton("Cancel", DialogCancelListener(4))
            builder.setPositiveButton("OK", ChannelDialogListener(this, scope))
            val input = InputController.uiPoster.getCalibration(scopeModel)
            val channels = (input.getCRangesList(input.getCurrentType(), scope.device) as List<Channel>)
                .sortedWith(compareBy { it.channelIndex })
            // With no channels the dialog has no choice items, and selectedChannel keeps its
            // earlier value, which is null on first use.
            if (channels.isNotEmpty()) {
                // index first holds a channel number and then a list position. For example, chid 2
                // over channels [0,1,2,3] gives position 2. A missing chid uses defaultId 0, and
                // an unknown chid gives -1, which becomes the first entry.
                var index: Int = arguments?.getInt("chid") ?: defaultId
                index = channels.indexOfFirst { it.channelIndex == index }
                if (index < 0) {
                    index = 0
                }
                selectedChannel = channels[index]
                // Hidden channels are labelled with their short name followed by "(OFF)".
                builder.setSingleChoiceItems(
                    channels.map { if (it.isVisible) it.longName else "${it.shortName} (OFF)" }
                        .toTypedArray<CharSequence>(),
                    index, ChannelDialogListener(channels, this)
                )
            }
            selectedDialog = builder.create()
        }
        // Throws only when the fragment has no activity.
        return selectedDialog ?: throw IllegalStateException("Activity cannot be null")
    }

    companion object {
        const val defaultId = 0
    }
}
