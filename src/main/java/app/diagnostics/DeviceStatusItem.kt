/*
 * Shows the status of one input source as a badge, in one of three variants chosen by the
 * constructor: Wi-Fi (mode 1), USB serial (mode 2) or demo (mode 0). Each constructor passes its
 * label and settings to InputTypeBadge and keeps the activity and input for later actions. update
 * paints the Wi-Fi state itself and hands the other two modes to the base badge. The connection
 * test, device list and settings actions each act only for the modes they match and do nothing for
 * the rest.
 */
package app.diagnostics

import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import app.device.DeviceConnection
import app.device.InputBase
import app.device.UsbSerialInput
import app.dialog.NetworkSettingsDialog
import app.scope.ScopeController
import app.util.Check
import xyz.zenlenex.usb.UsbDiagnosticsActivity

class DeviceStatusItem : InputTypeBadge {

    val mode: Int
    val activity2: FragmentActivity
    val model: InputBase

    constructor(activity: FragmentActivity, scope: ScopeController, input: DeviceConnection)
        : super(activity, scope, input, "Wi-Fi", false,
        true, false, 352) {
        mode = 1
        activity2 = activity
        model = input
    }

    constructor(activity: FragmentActivity, scope: ScopeController, input: UsbSerialInput) : super(
        activity, scope, input, "USB", true,
        false, false, 384) {
        mode = 2
        activity2 = activity
        model = input
    }

    /**
     * Demo variant: after the base setup it empties contentView and hides contentView2, so the
     * demo badge shows its label and no status text.
     */
    constructor(activity: FragmentActivity, scope: ScopeController, input: InputBase) : super(
        activity, scope, input, "Demo", false,
        false, false, 480) {
        mode = 0
        activity2 = activity
        model = input
        contentView.text = ""
        contentView2.visibility = View.GONE
    }

    override fun update() {
        when (mode) {
            1 -> { // Wi-Fi
                // Once the connection is closed, update returns at once and the badge keeps
                // whatever it last showed.
                if ((model as DeviceConnection).closed) return
                val status = model.status
                // Only status 3 marks the badge active. Every other status paints disabledColor.
                when (status) {
                    3 -> { // OK
                        applyColors(true, null, null)
                    }

                    else -> {
                        contentBackground.setBackgroundColor(disabledColor)
                    }
                }
                // Text by status: 1 gives the run prompt or the connection message, 2 gives
                // "WAITING...", and the else branch covers 3 and any value not listed. For
                // example, status 1 in run mode 1 with an empty message shows "NOT CONNECTED".
                contentView.text = when (status) {
                    1 -> { // Off
                        when {
                            // When the run mode (getMode()) is not 1, the RUN prompt
                            // takes precedence over any status message. An empty message falls
                            // back to "NOT CONNECTED".
                            scoppy.getMode() != 1 -> "PRESS RUN TO START"
                            model.statusMessage.isEmpty() -> "NOT CONNECTED"
                            else -> model.statusMessage
                        }
                    }

                    2 -> { // Connecting
                        "WAITING..."
                    }

                    else -> "OK" //  3 -> OK
                }
            }

            2 -> { // USB Serial
                super.update()
            }

            else -> super.update() // Demo
        }
    }

    /**
     * Only USB mode has a test, which opens UsbDiagnosticsActivity; Wi-Fi and demo clicks do
     * nothing here.
     */
    override fun connectionTest() {
        when (mode) {
            2 -> {
                ContextCompat.startActivity(
                    activity2,
                    Intent(activity2, UsbDiagnosticsActivity::class.java), null
                )
            }
        }
    }

    override fun showAboutDevices() {
        when (mode) {
            2 -> { // USB
                val context: Context = activity2
                // "usb" is the value of Context.USB_SERVICE.
                val manager = context.getSystemService("usb") as UsbManager
                val devices = manager.deviceList.values
                val sb = StringBuilder("Connected Device:\n")
                // The port is null when no driver is open; the find then matches nothing and the
                // dialog reports "None" as the connected device.
                val driver = (model as UsbSerialInput).driver?.port
                val device = devices.find {
                    driver != null && it.deviceId == driver.device.deviceId
                }
                if (device != null) {
                    sb.append(device.toString())
                    sb.append("\n")
                } else {
                    sb.append("None\n")
                }
                sb.append("\nOther Attached Devices:\n")
                // "None" appears when no device besides the connected one is attached: either
                // nothing matched and the list is empty, or the match is the only entry. With
                // three devices, one of them matched, the loop prints the other two.
                if (device == null && devices.size == 0
                    || device != null && devices.size == 1
                ) {
                    sb.append("None")
                } else {
                    for (value in devices) {
                        // Skips the connected device so it is not listed under both headings.
                        if (driver != null && driver.device.deviceId == value.deviceId) continue
                        sb.append(value.toString())
                        sb.append("\n")
                    }
                }
                Check.showInfoDialog(
                    context, "USB Devices",
                    sb.toString()
                )
            }
        }
    }

    /**
     * USB opens the USB settings dialog under the tag "usbsettings", Wi-Fi opens the network
     * settings, and demo does nothing.
     */
    override fun showInputSettings() {
        when (mode) {
            2 -> UsbSettingsDialog().show(activity2.supportFragmentManager, "usbsettings")
            1 -> NetworkSettingsDialog.open(activity2)
        }
    }
}
