/*
 * Builds the probe settings dialog for one channel. It resolves the channel from the fragment
 * arguments, fills a spinner with every ProbeRatio, selects the channel's current unit and
 * prefills the stored custom attenuation when that unit is CUSTOM. Confirmation is handled by
 * SettingsClickListener kind 4, which casts its fragment to this class and its payload to a
 * Channel. That branch checks the chosen position and custom value and posts an
 * AttenuationRunnable to apply and save them.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import app.channel.Channel;
import app.channel.InputController;
import app.channel.ProbeRatio;
import app.channel.ProbeScale;
import app.data.ScoppyHelper;
import app.diagnostics.DialogCancelListener;
import app.scope.AndroidLogger;
import app.scope.ScopeController;
import xyz.zenlenex.scoppy.R;

public final class ProbeSettingsAction extends DialogFragment {
    public static final ChannelAction Companion = new ChannelAction(13, 0);

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalStateException("Activity cannot be null");
        }
        Application application = activity.getApplication();
        AndroidLogger context = ScoppyHelper.createScopeViewModel(application);
        ScopeController.companion.getScoppy(context);
        InputController inputController = InputController.uiPoster.getCalibration(context);
        Bundle arguments = getArguments();
        // When there are no arguments, or no "KEY_CH_ID" entry, the channel id falls back to 0.
        Channel ch = inputController.getRange(arguments != null ? arguments.getInt("KEY_CH_ID", 0) : 0);
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View customLayout = layoutInflater.inflate(R.layout.probe_settings, null);
        Spinner attenuationSpinner = (Spinner) customLayout.findViewById(R.id.probe_settings_attenuation_spinner);
        // The adapter lists ProbeRatio.values() in declaration order, so a spinner position equals
        // a ratio's ordinal; both the setSelection below and the click handler's lookup in
        // ProbeRatio.values() rely on this.
        ArrayAdapter adapter = new ArrayAdapter(customLayout.getContext(), android.R.layout.simple_spinner_dropdown_item, ProbeRatio.values());
        attenuationSpinner.setAdapter(adapter);
        attenuationSpinner.setOnItemSelectedListener(new SpinnerSelectedListener(this, customLayout, ch, 2));
        attenuationSpinner.setSelection(ch.owner.getUnit().ordinal());
        EditText customEditText = (EditText) customLayout.findViewById(R.id.probe_settings_custom_attenuation);
        // The custom field is prefilled only for CUSTOM; for any other unit it keeps the layout's
        // initial text.
        if (ch.owner.getUnit() == ProbeRatio.CUSTOM) {
            ProbeScale owner = ch.owner;
            float customAttenuation;
            // Read under the ProbeScale lock, which AttenuationRunnable also holds when it writes
            // the unit and custom value together.
            synchronized (owner) {
                customAttenuation = owner.customValue;
            }
            customEditText.setText(String.valueOf(customAttenuation));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(customLayout);
        builder.setTitle("Probe");
        builder.setNegativeButton("Cancel", new DialogCancelListener(14));
        // OK has no listener here; validation, applying the choice and dismissal happen in
        // SettingsClickListener kind 4.
        builder.setPositiveButton("OK", null);
        // the Help button whose listener DialogShowListener4 sets
        builder.setNeutralButton("Help", null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener4(dialog, this, customLayout, ch, 4));
        return dialog;
    }
}
