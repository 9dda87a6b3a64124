/*
 * Builds the signal-generator dialog from an inflated layout. A function spinner is filled from
 * the ordered option map, and the stored function and custom frequency are preselected. The key
 * list and label list are built from the same map iteration, so spinner position i always names
 * key i, which the selection listener uses to turn a position back into a function code. The OK
 * and Help buttons get no handlers here; DialogShowListener4, installed as the show listener,
 * receives the dialog, layout, config and this fragment.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.widget.SpinnerSelectionListener;
import androidx.fragment.app.DialogFragment;

import app.billing.AppContextProvider;
import app.data.ScoppyHelper;
import app.diagnostics.DialogCancelListener;
import app.scope.AndroidLogger;
import app.scope.ScopeController;

import app.sampling.FrequencyConfig;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import xyz.zenlenex.scoppy.R;

public final class SignalGenDialogFragment extends DialogFragment {

    public static final ChannelAction Companion = new ChannelAction(14, 0);

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        // getActivity returns null when the fragment is not attached, and no dialog can be built
        // without one.
        if (activity == null) {
            throw new IllegalStateException("Activity cannot be null");
        }
        AndroidLogger ctx = ScoppyHelper.createScopeViewModel(activity.getApplication());
        ScopeController config = ScopeController.companion.getScoppy(ctx);
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View customLayout = inflater.inflate(R.layout.pwm_sig_gen_config, null);
        final LinkedHashMap<Integer,String> selections = AppContextProvider.signalFunctionOptions();
        // This list must keep the map's iteration order so it lines up position for position with
        // the label list below.
        ArrayList<Integer> signalTypeKeyList = new ArrayList<>(selections.size());
        for (Map.Entry<Integer, String> entry : selections.entrySet()) {
            signalTypeKeyList.add(entry.getKey());
        }
        ArrayList<String> signalTypeValueList = new ArrayList<>(selections.size());
        for (Map.Entry<Integer, String> entry : selections.entrySet()) {
            signalTypeValueList.add(entry.getValue());
        }
        final Spinner funcSelectionSpinner = customLayout.findViewById(R.id.pwm_sig_gen_func_spinner);
        funcSelectionSpinner.setAdapter(new ArrayAdapter(customLayout.getContext(), android.R.layout.simple_spinner_dropdown_item, signalTypeValueList));
        Set<Integer> keys = selections.keySet();
        FrequencyConfig freqConfig = config.sampleBuffer;
        // indexOf walks the key set in insertion order. If the stored function is not among the
        // options, it gives -1 and the spinner stays on its first entry.
        int typeIndex = CollectionsKt.indexOf(keys, freqConfig.getFunction());
        if (typeIndex != -1) {
            funcSelectionSpinner.setSelection(typeIndex);
        }
        // The listener receives the key list, not the labels, so it can map a chosen position back
        // to a function code.
        funcSelectionSpinner.setOnItemSelectedListener(new SpinnerSelectedListener(signalTypeKeyList, customLayout, config, 3));
        // This runs with the stored function rather than waiting for a spinner event, so the
        // layout is set up for the current function at once.
        AppContextProvider.applyFunctionSelection(customLayout, config, freqConfig.getFunction());
        Spinner freqSelectionSpinner = customLayout.findViewById(R.id.pwm_sig_gen_freq_spinner);
        freqSelectionSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(3, customLayout));
        EditText freqSignalTextBox = customLayout.findViewById(R.id.pwm_sig_gen_custom_freq);
        // Integer division drops the remainder. For example, 2500 gives 2, while 999 gives 0 and
        // leaves the text box empty.
        long freqValue = freqConfig.getCustomFrequency() / 1000;
        if (freqValue > 0) {
            freqSignalTextBox.setText(String.valueOf(freqValue));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(customLayout);
        builder.setTitle("Signal Generator");
        builder.setNegativeButton("Cancel", new DialogCancelListener(15));
        // AlertDialog buttons can only be fetched once the dialog is shown, which is why button
        // handling is routed through the show listener.
        builder.setPositiveButton("OK", null);
        // the Help button whose listener DialogShowListener4 sets
        builder.setNeutralButton("Help", null);
        builder.setMessage(null);
        AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogShowListener4(alertDialog, customLayout, config, this));
        return alertDialog;
    }
}
