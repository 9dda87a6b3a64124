/*
 * Builds a dialog that lists the connected inputs whose type is 110, 100 or 204 and hands a click
 * on a name to an InputConfigClickListener. The input list comes from the calibration that
 * InputController.uiPoster returns for a freshly created scope view model. It is copied under a
 * lock, filtered, and then turned into the visible names.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.channel.InputController
import app.device.InputConfig
import app.data.ScoppyHelper
import app.diagnostics.DialogCancelListener
import app.task.DeviceSelection

class ConnectionTypeDialog : DialogFragment() {
    @Override
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The let block returns the builder, so it is null only when the fragment has no activity;
        // the return line turns that null into an exception.
        val builder : AlertDialog.Builder? = activity?.let{
            val application = it.application

            val vm = ScoppyHelper.createScopeViewModel(application)
            val inputController = InputController.uiPoster.getCalibration(vm)

            val selection = DeviceSelection()

            // The values are copied while holding the controller's lock, so later filtering works
            // on a snapshot. Any value that is not an InputConfig makes the cast throw.
            selection.value = synchronized(inputController) { inputController.types.values.map { it as InputConfig } }

            // only inputs of type 110, 100 or 204 can be selected
            selection.value = (selection.value as List<InputConfig>?)?.filter {
                it.type == 110 || it.type == 100 || it.type == 204
            }

            // Names come from the same filtered list that the selection holds, so row i of the
            // dialog is element i of selection.value.
            val itemList = (selection.value as List<InputConfig>?)?.map { it.name }?.toTypedArray()

            val listener = InputConfigClickListener(selection, vm, inputController)

            AlertDialog.Builder(it)
                    .setItems(itemList, listener)
                    .setNegativeButton("Cancel", DialogCancelListener(0))
                    .setTitle("Change Connection Type")
        }

        return builder?.create() ?: throw IllegalStateException("Activity cannot be null")
    }

    companion object {
        fun show(activity: FragmentActivity) {
            // This tag is the name under which the fragment manager registers the dialog.
            ConnectionTypeDialog().show(activity.supportFragmentManager, "InputSelectorDialogFragment")
        }
    }
}
