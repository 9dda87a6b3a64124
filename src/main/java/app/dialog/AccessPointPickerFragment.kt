/*
 * Lets the user pick a Wi-Fi access point from a list of scanned SSIDs. Before show(), the caller
 * must set the companion wifiManager and onSelected. onCreate registers the permission launcher
 * and a SCAN_RESULTS receiver. onStart then either starts a scan or asks for location permission.
 * Each scan-results broadcast calls populateAccessPoints, which rebuilds the list inside
 * pickerView. Companion fields are shared by every instance, and onDestroy unregisters the
 * receiver and clears onSelected.
 */
package app.dialog

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.fragment.app.DialogFragment
import app.channel.InputController
import app.diagnostics.DialogCancelListener
import app.scope.ScopeController
import app.data.ScoppyHelper
import app.device.SharedHelper
import app.tasks.DispatchTask
import xyz.zenlenex.scoppy.R

class AccessPointPickerFragment : DialogFragment() {

    val requiredPermissions = arrayOf(
        "android.permission.ACCESS_COARSE_LOCATION",
        "android.permission.ACCESS_FINE_LOCATION"
    )

    companion object {
        // lateinit, so reading it before a caller assigns it throws; ViewClickHandler kind 12
        // assigns it just before showing the picker.
        lateinit var wifiManager: WifiManager
        var onSelected: Function1<String, Unit>? = null
        // Kept in the companion so that a later picker can show the last results when startScan
        // refuses a new scan.
        var scanResults: MutableList<ScanResult>? = null
    }

    val scanReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            populateAccessPoints()
        }
    }
    /**
     * Must be registered in onCreate, because registerForActivityResult is not allowed once the
     * fragment has started.
     */
    var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    var pickerView: View? = null
    val accessPoints = ArrayList<AccessPointItem>()

    override fun onStart() {
        // If permission is granted, the scan starts with reason "1". Otherwise the launcher
        // requests both location permissions, and its callback scans with reason "2". The reason
        // string only appears in the failure message.
        val grantedLocation = ContextCompat.checkSelfPermission(
            requireContext(),
            "android.permission.ACCESS_FINE_LOCATION"
        ) == 0
        val grantedAccessFine = ContextCompat.checkSelfPermission(
            requireContext(),
            "android.permission.ACCESS_FINE_LOCATION"
        ) == 0
        if (grantedLocation && grantedAccessFine) {
            scanAccessPoints("1")
        } else {
            permissionLauncher?.launch(requiredPermissions)
        }
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: throw IllegalStateException("Activity cannot be null")
        val scopeModel = ScoppyHelper.createScopeViewModel(activity.application)
        ScopeController.companion.getScoppy(scopeModel)
        InputController.uiPoster.getCalibration(scopeModel)
        pickerView = requireActivity().layoutInflater.inflate(R.layout.access_point_picker, null)
        val listView = pickerView!!.findViewById<ListView>(R.id.access_point_picker_listview)!!
        listView.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_list_item_1,
            accessPoints.toTypedArray()
        )
        listView.onItemClickListener = SelectionItemClickListener(this, 0)
        val builder = AlertDialog.Builder(activity)
        builder.setView(pickerView)
        builder.setTitle("Select Access Point")
        builder.setNegativeButton("Cancel", DialogCancelListener(1))
        val dialog = builder.create()
        dialog.setOnShowListener(DialogShowListener(0, pickerView!!, dialog, this))
        return dialog
    }

    /**
     * Every error and status message in this class goes through here, wrapped in a DispatchTask
     * with code 8 and passed to SharedHelper.runOnMainThread.
     */
    fun showMessage(message: String) {
        SharedHelper.runOnMainThread(
            DispatchTask(
                this,
                8,
                message
            )
        )
    }

    /**
     * startScan returns false when Android refuses the scan, for example when scans are throttled.
     * Earlier results are shown instead if there are any; otherwise a message is shown, with a
     * location hint if location services are off. Thrown exceptions also become messages.
     */
    fun scanAccessPoints(reason: String) {
        try {
            if (!wifiManager.startScan()) {
                if (scanResults != null) {
                    populateAccessPoints()
                    return
                }
                var msg = "Wi-Fi scan failure ($reason)."
                if (!LocationManagerCompat.isLocationEnabled(requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager)) msg += " Location needs to be enabled in Android settings."
                showMessage(msg)
            }
        } catch (err: Exception) {
            showMessage("Error scanning for Access Points: $err")
        }
    }

    fun populateAccessPoints() {
        // The receiver is registered in onCreate, before onCreateDialog inflates the view, so a
        // broadcast can arrive while pickerView is still null; it is ignored.
        if (pickerView == null) return

        try {
            // If reading fails, the previous scanResults stay in place and the list is left
            // unchanged.
            scanResults = wifiManager.scanResults
        } catch (err: Exception) {
            showMessage(err.toString())
            return
        }
        accessPoints.clear()
        // One entry per scan result, with no filtering or de-duplication, so an SSID broadcast by
        // several radios appears several times.
        for (res in scanResults!!) {
            accessPoints.add(AccessPointItem(res.SSID))
        }
        val status = pickerView!!.findViewById<TextView>(R.id.access_point_picker_status_tv)!!
        if (accessPoints.size == 0) {
            status.visibility = View.VISIBLE
            status.text = "None found."
            if (!LocationManagerCompat.isLocationEnabled(requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager)) {
                status.append(" Location needs to be enabled in Android settings.")
            }
        } else {
            status.visibility = View.GONE
        }
        // Hides the progress view and shows the list. The adapter holds a copied array, so a new
        // adapter is set rather than notifying the old one.
        pickerView!!.findViewById<View>(R.id.access_point_picker_progress)!!.visibility =
            View.GONE
        val listView = pickerView!!.findViewById<ListView>(R.id.access_point_picker_listview)!!
        listView.visibility = View.VISIBLE
        listView.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_list_item_1,
            accessPoints.toTypedArray()
        )
    }

    /**
     * The receiver is registered on the application context, so it outlives this fragment unless
     * onDestroy unregisters it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { granted ->
            if (granted.values.all { it }) {
                scanAccessPoints("2")
            } else {
                showMessage("Location permission is needed to scan for Wi-Fi access points.")
            }
        }
        val intr = IntentFilter()
        intr.addAction("android.net.wifi.SCAN_RESULTS")
        requireActivity().applicationContext.registerReceiver(scanReceiver, intr)

        super.onCreate(savedInstanceState)
    }

    /**
     * Failures while unregistering are swallowed so that the callback and launcher are still
     * cleared. Clearing onSelected stops the companion from holding the caller after the dialog is
     * gone.
     */
    override fun onDestroy() {
        try {
            requireActivity().applicationContext.unregisterReceiver(scanReceiver)
            permissionLauncher?.unregister()
        } catch (e: Exception) {
        }
        permissionLauncher = null
        onSelected = null
        super.onDestroy()
    }
}
