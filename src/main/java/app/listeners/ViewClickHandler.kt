/*
 * One click listener class serves many views: kind selects the action, and target is cast to the
 * type that action expects. A kind paired with the wrong target type throws ClassCastException
 * only when clicked. The actions post tasks through SharedHelper.postSafely, open help pages in a
 * browser with a fallback message, open dialogs, or start the USB speed test. Any kind outside 0
 * to 13 is treated as the USB diagnostics action.
 */
package app.listeners

import android.content.Intent
import android.net.Uri
import android.net.wifi.WifiManager
import android.view.View
import app.config.FirmwareConnSettingsFragment
import app.diagnostics.ChannelOverlay
import app.diagnostics.HorizontalBadge
import app.dialog.AccessPointPickerFragment
import app.dialog.MathOperandSettingsDialog
import app.dialog.MathSettingsFragment
import app.dialog.MdnsPickerFragment
import app.dialog.MeasurementDialog
import app.dialog.MeasurementsDialogFragment
import app.dialog.ProbeSettingsAction
import app.dialog.SelectionAdapter
import app.dialog.SignalGenDialogFragment
import app.render.XyFragment
import app.device.SharedHelper
import util.BackgroundExecutor
import app.usb.serial.SpeedTestTask
import app.util.Check
import xyz.zenlenex.scoppy.ui.ScopeActivity
import xyz.zenlenex.usb.UsbDiagnosticsActivity

class ViewClickHandler(val kind: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // Posts an FftComputeTask for the FFT fragment instead of running it inside the click.
            0 -> {
                val fragment = target as FftFragment
                SharedHelper.postSafely(FftComputeTask(fragment))
            }

            1 -> {
                val activity = target as ScopeActivity
                // startActivity throws when no app can handle a VIEW intent for the link; the
                // catch shows a generic message instead of crashing.
                try {
                    activity.startActivity(
                        Intent("android.intent.action.VIEW", Uri.parse("https://store.example"))
                    )
                } catch (e: Exception) {
                    Check.showMessage(
                        activity, null, "Oops. Something went wrong. Sorry.", null
                    )
                }
            }

            2 -> {
                val overlay = target as ChannelOverlay
                // Opens the measurements dialog for the channel this overlay belongs to,
                // identified by its channelIndex.
                MeasurementsDialogFragment.openForChannel(overlay.activity, overlay.channel.channelIndex)
            }

            3 -> {
                val badge = target as HorizontalBadge
                // Passes the badge's clickableView, not the view that received this click.
                badge.onBadgeClick(badge.clickableView)
            }

            // Kinds 4 to 11 all open a help page in the same way: a VIEW intent started from the
            // target, with the same error message shown through the target's activity if it fails.
            4 -> {
                val fragment = target as AccessPointPickerFragment
                try {
                    fragment.startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://help.example/app-help/Access-Point-Picker"))
                    )
                } catch (e: Exception) {
                    Check.showMessage(
                        fragment.requireActivity(), null, "Oops. Something went wrong. Sorry.", null
                    )
                }
            }

            5 -> {
                val dialog = target as MeasurementDialog
                try {
                    dialog.startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://help.example/app-help/Measurements"))
                    )
                } catch (e: Exception) {
                    Check.showMessage(
                        dialog.requireActivity(), null, "Oops. Something went wrong. Sorry.", null
                    )
                }
            }

            // Kinds 6 and 7 open the same math page, from the operand dialog and the math settings
            // screen respectively.
            6 -> {
                val dialog = target as MathOperandSettingsDialog
                try {
                    dialog.startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://help.example/app-help/math"))
                    )
                } catch (e: Exception) {
                    Check.showMessage(
                        dialog.requireActivity(), null, "Oops. Something went wrong. Sorry.", null
                    )
                }
            }

            7 -> {
                val fragment = target as MathSettingsFragment
                try {
                    fragment.startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://help.example/app-help/math"))
                    )
                } catch (e: Exception) {
                    Check.showMessage(
                        fragment.requireActivity(), null, "Oops. Something went wrong. Sorry.", null
                    )
                }
            }

            8 -> {
                val fragment = target as MdnsPickerFragment
                try {
                    fragment.startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://help.example/app-help/Mdns-Picker"))
                    )
                } catch (e: Exception) {
                    Check.showMessage(
                        fragment.requireActivity(), null, "Oops. Something went wrong. Sorry.", null
                    )
                }
            }

            // Same Measurements page as kind 5, opened from the measurements list instead of a
            // single measurement dialog.
            9 -> {
                val fragment = target as MeasurementsDialogFragment
                try {
                    fragment.startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://help.example/app-help/Measurements"))
                    )
                } catch (e: Exception) {
                    Check.showMessage(
                        fragment.requireActivity(), null, "Oops. Something went wrong. Sorry.", null
                    )
                }
            }

            10 -> {
                val action = target as ProbeSettingsAction
                try {
                    action.startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://help.example/app-help/Probe"))
                    )
                } catch (e: Exception) {
                    Check.showMessage(
                        action.requireActivity(), null, "Oops. Something went wrong. Sorry.", null
                    )
                }
            }

            11 -> {
                val fragment = target as SignalGenDialogFragment
                try {
                    fragment.startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://help.example/app-help/Signal-Generator"))
                    )
                } catch (e: Exception) {
                    Check.showMessage(
                        fragment.requireActivity(), null, "Oops. Something went wrong. Sorry.", null
                    )
                }
            }

            // Sets the companion fields the access point picker reads before it is shown.
            // onSelected is set to a SelectionAdapter for this settings fragment. wifiManager must
            // be assigned before show(), because the picker's onStart reads it through a lateinit
            // property.
            12 -> {
                val fragment = target as FirmwareConnSettingsFragment
                @Suppress("UNCHECKED_CAST")
                AccessPointPickerFragment.onSelected = SelectionAdapter(1, fragment) as Function1<String, Unit>
                val activity = fragment.requireActivity()
                // "wifi" is Context.WIFI_SERVICE, taken from the application context so the
                // manager kept in the companion does not hold the activity.
                val wm = activity.applicationContext.getSystemService("wifi") as WifiManager
                AccessPointPickerFragment.wifiManager = wm
                AccessPointPickerFragment().show(activity.supportFragmentManager, "accesspointpicker")
            }

            13 -> {
                val xy = target as XyFragment
                // Posts an XyCloseTask for the XY fragment.
                SharedHelper.postSafely(XyCloseTask(xy))
            }

            else -> {
                val activity = target as UsbDiagnosticsActivity
                // Clears the log first so that the speed test's output starts on an empty view;
                // the test itself runs after 1000 ms on BackgroundExecutor's handler.
                activity.logTextView.setText("")
                BackgroundExecutor.handler.postDelayed(SpeedTestTask(activity, 0), 1000L)
            }
        }
    }
}
