/*
 * Builds the dialog that picks which on-screen measurements a channel shows. The channel index
 * comes from the "chid" argument. The dialog reads the channel's show/hide flag into a switch, and
 * updateMeasureCheckboxes shows, hides, enables and ticks one checkbox per measurement type.
 * SwitchCheckedListener calls that same static method on every toggle. OK has no listener when the
 * dialog is built; a DialogShowListener3 gets the layout, scope, channel and this fragment when
 * the dialog is shown.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.app.AlertDialog;
import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.channel.MeasureType;
import app.channel.TypeStateMap;
import app.data.ScoppyHelper;
import app.diagnostics.DialogCancelListener;
import app.scope.AndroidLogger;
import app.scope.ScopeController;

import java.util.Map;
import java.util.Set;

import xyz.zenlenex.scoppy.R;

/**
 * The type Measurements dialog fragment.
 */
public final class MeasurementsDialogFragment extends DialogFragment
{
    public static Map checkBoxIds;

    /**
     * Shared helper through which openForChannel shows this dialog.
     */
    public static final ChannelAction Companion = new ChannelAction(12, 0);

    /**
     * Shows the on-screen measurement options of channel channelId (the channel overlay's tap).
     */
    public static void openForChannel(FragmentActivity activity, int channelId) {
        Companion.show(activity, channelId);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {

        final Activity fragmentActivity = getActivity();

        // getActivity is null while the fragment is detached; the activity is needed for its
        // application, inflater and builder.
        if (fragmentActivity == null)
        {
            throw new IllegalStateException("Activity cannot be null");
        }

        final Application application = fragmentActivity.getApplication();

        final AndroidLogger scoppyCtx = ScoppyHelper.createScopeViewModel(application);
        final ScopeController scoppy = ScopeController.companion.getScoppy(scoppyCtx);
        final Bundle arguments = requireArguments();
        // requireArguments throws if the fragment was created without arguments.
        final int chIndex = arguments.getInt("chid");
        final InputController inputController = InputController.uiPoster.getCalibration(scoppyCtx);
        final Channel channel = inputController.getRange(chIndex);
        final LayoutInflater layoutInflater =
                requireActivity().getLayoutInflater();

        final View customLayout =
                layoutInflater.inflate(R.layout.on_screen_measurements_config, null);

        final SwitchCompat channelEnabledSwitch =
                customLayout.findViewById(R.id.channel_measure_enabled_switch);

        final TypeStateMap options = channel.options;
        final boolean measureEnabled;

        // Read under the options lock, matching the locked write in
        // ButtonClickListener.applyConfig.
        synchronized (options)
        {
            measureEnabled = options.simple;
        }

        // Set before the listener is attached, so this initial state does not trigger
        // SwitchCheckedListener; the explicit call below does the first refresh instead.
        channelEnabledSwitch.setChecked(measureEnabled);

        final CompoundButton.OnCheckedChangeListener checkedListener =
                new SwitchCheckedListener(this, customLayout, scoppy, channel);

        channelEnabledSwitch.setOnCheckedChangeListener(checkedListener);
        updateMeasureCheckboxes(customLayout, channel, channelEnabledSwitch.isChecked());

        final AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);

        builder.setView(customLayout);
        builder.setTitle("Measurements - " + channel.getShortName());
        builder.setNegativeButton("Cancel", new DialogCancelListener(13));
        // No listener at build time; the show listener receives what is needed to handle OK once
        // the dialog appears.
        builder.setPositiveButton("OK", null);
        builder.setOnDismissListener(null);

        final AlertDialog dialog = builder.create();
        final MeasurementsDialogFragment measurementsDialogFragment = this;
        final DialogShowListener3 dialogShowListener =
                new DialogShowListener3(customLayout, dialog, scoppy, channel,
                        measurementsDialogFragment);

        dialog.setOnShowListener(dialogShowListener);

        return dialog;
    }

    /**
     * Called once when the dialog is built and again on each switch toggle.
     */
    public static void updateMeasureCheckboxes(final View v, final Channel channel,
            final boolean isChecked)
    {
        final TextView statusLabel =
                v.findViewById(R.id.channel_measure_enabled_switch_label);

        if (isChecked)
        {
            statusLabel.setText("Show");
        }
        else
        {
            statusLabel.setText("Hide");
        }

        final Set<Map.Entry<MeasureType, CheckBoxId>> entries = ChannelAction.getCheckBoxIds()
                .entrySet();

        for (final Map.Entry<MeasureType, CheckBoxId> entry : entries)
        {
            final int channelIndex = channel.channelIndex;
            final CheckBoxId checkBoxId;

            // && binds tighter than ||, so analog or math channels keep types with hasMax, digital
            // channels keep types with hasAvg, and every other box is hidden. A channel in neither
            // group hides all of them.
            if (ChannelId.isAnalogOrMath(channelIndex) && entry.getKey().hasMax ||
                ChannelId.isDigital(channelIndex) && entry.getKey().hasAvg)
            {
                final View findViewById = v.findViewById(entry.getValue().viewId);
                final CheckBox checkBox = (CheckBox) findViewById;

                // Shown boxes are enabled only while the switch is on. Each call, including each
                // toggle, resets them to the channel's stored enabled flags, so ticks made in the
                // dialog before toggling are replaced.
                checkBox.setEnabled(isChecked);

                final MeasureType key = entry.getKey();

                checkBox.setChecked(channel.options
                        .getState(key).enabled);
            }
            else
            {
                checkBoxId = entry.getValue();
                v.findViewById(checkBoxId.viewId).setVisibility(View.GONE);
            }
        }
    }
}
