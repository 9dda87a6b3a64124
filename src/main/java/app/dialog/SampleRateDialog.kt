/*
 * Shows a single-choice list of every RP2040 sample rate option with OK, Cancel and Help buttons.
 * It pre-checks the option whose code matches the rate stored in the scope view model. The
 * sampleRate and defaultSampleRate fields hold the current and the stored rate, and the
 * TriggerDialogClickListener instances receive the fragment itself.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.data.ScoppyHelper
import app.device.SampleRate
import app.scoppy.ui.ScoppyMenuHelper

class SampleRateDialog : DialogFragment() {
    /**
     * SR_0_5 is only the starting value, because onCreateDialog replaces it with the stored rate.
     */
    var sampleRate : SampleRate = SampleRate.SR_0_5
    var defaultSampleRate = sampleRate

    @Override
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var application = requireActivity().application
        val vm = ScoppyHelper.createScopeViewModel(application)

        // Both fields start from the stored rate. Only sampleRate is reassigned later in this
        // method, and only on fallback.
        defaultSampleRate = ScoppyMenuHelper.readSampleRate(vm)
        sampleRate = defaultSampleRate

        //  sample rates with the same code as the current one
        var filteredSampleRates = LinkedHashMap<Int, SampleRate> ()
        for (sampleRateItem in SampleRateOptions.sampleRates) {                  // iterate through all sample rates
            // Matching is by code, not by identity. If two options share the current code, both
            // are copied in map order and only the first key is used.
            if(sampleRateItem.value.code == sampleRate.code) {
                filteredSampleRates[sampleRateItem.key] = sampleRateItem.value
            }
        }

        //  key of the first matching sample rate, else fall back to the first entry
        val defaultSampleRateIndex = filteredSampleRates.keys.firstOrNull() ?: run {
            sampleRate = SampleRateOptions.sampleRates[0] ?: SampleRate.SR_0_5
            0
        }

        // Every button and the list get their own listener, told apart by the second argument: 0
        // for OK, 1 for Cancel, 2 for Help and 3 for a list click.
        val builder = AlertDialog.Builder(requireActivity())
                .setTitle("RP2040 Max. Sample Rate")
                .setPositiveButton("OK", TriggerDialogClickListener(this, 0))
                .setNegativeButton("Cancel", TriggerDialogClickListener(this, 1))
                .setNeutralButton("Help", TriggerDialogClickListener(this, 2))
                .setSingleChoiceItems(
                    SampleRateOptions.sampleRates.values.map{it.label}.toTypedArray(),
                    defaultSampleRateIndex,
                    TriggerDialogClickListener(this, 3)
                )

        return builder.create()
    }

    companion object {
        const val defaultSampleRateIndex = 0
    }
}
