/*
 * Lets the user pick a device advertised over network service discovery as "_scoppy._tcp".
 * NsdDiscovery runs from onStart to onStop and reports through a ServiceCallback bound to this
 * fragment. refreshDevices rebuilds the list from the services found so far. The chosen service
 * goes to the companion scoppyCache, which the caller sets before connect and which onDestroy
 * clears.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import android.net.nsd.NsdServiceInfo
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.channel.InputController
import app.data.ScoppyHelper
import app.device.NsdDiscovery
import app.diagnostics.DialogCancelListener
import app.scope.ScopeController
import xyz.zenlenex.scoppy.R

class MdnsPickerFragment : DialogFragment() {
    var pickerView: View? = null

    val mdnsDiscovery = NsdDiscovery(
        "_scoppy._tcp", "*", ServiceCallback(this)
    )
    val devices: ArrayList<ServiceInfoItem> = ArrayList()

    override fun onStart() {
        super.onStart()
        // Discovery starts after super.onStart and stops before super.onStop, so it runs only
        // while the dialog is started.
        mdnsDiscovery.startDiscovery()
    }

    override fun onStop() {
        mdnsDiscovery.stopDiscovery2()
        super.onStop()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: throw IllegalStateException("Activity cannot be null")
        val scopeModel = ScoppyHelper.createScopeViewModel(activity.application)
        ScopeController.companion.getScoppy(scopeModel)
        InputController.uiPoster.getCalibration(scopeModel)
        pickerView = requireActivity().layoutInflater.inflate(R.layout.mdns_picker, null)
        val listView = pickerView!!.findViewById<ListView>(R.id.mdns_picker_listview)!!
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

    /**
     * Rebuilds the list from the services found so far. Runs on the main thread; the adapter gets
     * a copied array, so a new adapter is set.
     */
    fun refreshDevices() {
        // Returns quietly if called before onCreateDialog has inflated the view.
        val view = pickerView ?: return
        devices.clear()
        for (info in mdnsDiscovery.foundServices) {
            devices.add(ServiceInfoItem(info))
        }
        val listView = view.findViewById<ListView>(R.id.mdns_picker_listview)!!
        listView.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_list_item_1,
            devices.toTypedArray()
        )
    }

    override fun onDestroy() {
        // scoppyCache is shared by all instances, so destroying any picker clears it, and it must
        // be set again before each connect.
        scoppyCache = null
        super.onDestroy()
    }

    companion object {
        var scoppyCache: Function1<NsdServiceInfo, Unit>? = null

        /**
         * Shows the picker; the chosen service goes to scoppyCache, set before this call.
         */
        fun connect(activity: FragmentActivity) {
            MdnsPickerFragment().show(activity.supportFragmentManager, "MdnsPickerFragment")
        }
    }
}
