package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.channel.InputController
import app.device.NsdDiscovery
import app.diagnostics.DialogCancelListener
import app.scope.ScopeController
import xyz.zenlenex.scoppy.R

/**
 * Lists devices found by NSD discovery for the "_scoppy._tcp" service type.
 */
class MdnsPickerFragment : DialogFragment() {
    var pickerView: View? = null

    val mdnsDiscovery = NsdDiscovery(
        "_scoppy._tcp", "*", ServiceCallback(this)
    )
    val devices: ArrayList<ServiceInfoItem> = ArrayList()

    /**
     * Discovery runs only between onStart and onStop, so it pauses while the dialog is not
     * visible.
     */
    override fun onStart() {
        super.onStart()
        mdnsDiscovery.startDiscovery()
    }

    override fun onStop() {
        mdnsDiscovery.stopDiscovery2()
        super.onStop()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: throw IllegalStateException("Activity cannot be null")
        val scopeModel = o1.s_2.d(activity.application)
        ScopeController.getInstance(scopeModel)
        InputController.getInstance(scopeModel)
        pickerView = requireActivity().layoutInflater.inflate(R.layout.mdns_picker, null)
        val listView = pickerView!!.findViewById<ListView>(R.id.mdns_picker_listview)
        listView.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_list_item_1,
            devices.toTypedArray()
        )
        listView.onItemClickListener = SelectionItemClickListener(this, 1)
        val builder = AlertDialog.Builder(activity)
        builder.setView(pickerView)
        builder.setTitle("Select Scoppy Device")
        builder.setNegativeButton("Cancel", DialogCancelListener(11))
        val dialog = builder.create()
        dialog.setOnShowListener(DialogShowListener(2, pickerView!!, dialog, this))
        return dialog
    }

    override fun onDestroy() {
        // The static callback is cleared on destroy so the companion does not keep the caller
        // alive. Callers must set it again before each show.
        scoppyCache = null
        super.onDestroy()
    }

    companion object {
        var scoppyCache: Function1<String, Unit>? = null
    }
}
