package app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.channel.InputController
import app.data.ScoppyHelper
import app.diagnostics.DialogCancelListener
import app.task.DeviceSelection
import d.AlertDialogBuilder

class ConnectionTypeDialog : DialogFragment() {
    @Override
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder : AlertDialogBuilder? = activity?.let{
            val application = it.application

            val vm = ScoppyHelper.createScopeViewModel(application)
            val inputController = InputController.getInstance(vm)

            val selection = DeviceSelection()

            // Copy the values while holding the controller's lock so the list is not read while
            // another thread changes the inputs.
            selection.items = synchronized(inputController) { inputController.inputs.values.toList() }

            // only inputs of type 110, 100 or 204 can be selected
            selection.items = selection.items?.filter {
                it.type == 110 || it.type == 100 || it.type == 204
            }

            // Names keep the order of selection.items, so a clicked list position also indexes
            // that list.
            val itemList = selection.items?.map { it.name }?.toTypedArray()

            val listener = InputConfigClickListener(selection, vm, inputController)

            AlertDialogBuilder(it)
                    .setItems(itemList, listener)
                    .setNegativeButton("Cancel", DialogCancelListener())
                    .setTitle("Change Connection Type")
        }

        // builder is null only when the fragment has no activity.
        return builder?.create() ?: throw IllegalStateException("Activity cannot be null")
    }

    companion object {
    }
}
