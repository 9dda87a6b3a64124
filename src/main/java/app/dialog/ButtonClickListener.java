/*
 * Handles the OK click of three different dialogs, with the branch chosen by kind. Kind 0 saves
 * the eight voltage-range rows of a VoltageRangeDialogFragment. Kind 1 copies the measurement
 * switch and checkboxes into a Channel's options. Every other kind saves a BaseConfigFragment form
 * into the scope's device profile. The untyped fields are cast differently in each branch, so the
 * constructor arguments must match the kind. The dialog closes only when its branch calls dismiss,
 * so a failed config save keeps it open.
 */
package app.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import app.channel.Bounds;
import app.channel.Channel;
import app.channel.InputController;
import app.channel.MeasureType;
import app.channel.RangeTable;
import app.channel.TypeSelection;
import app.channel.TypeStateMap;
import app.config.BaseConfigFragment;
import app.config.protocol.DeviceProfile;
import app.device.DeviceInfo;
import app.device.SharedHelper;
import app.diagnostics.ChannelAction;
import app.scope.AndroidLogger;
import app.scope.ScopeController;
import app.session.ToastHelper;
import app.tasks.DispatchTask;
import kotlin.text.StringsKt;

import java.util.Map;
import java.util.Set;

import xyz.zenlenex.scoppy.R;

/**
 * Click listener for the OK button of a dialog, passing all necessary data.
 */
public final class ButtonClickListener implements View.OnClickListener
{
    public final DialogFragment fragment;
    /**
     * Selects the branch in onClick: 0 for voltage ranges, 1 for measurement options, any other
     * value for the device config form.
     */
    public final int kind;
    public final View view;
    /**
     * Held as Object because their types depend on kind: for kind 0 channel is a Channel and
     * context an AndroidLogger, for kind 1 a Channel and a ScopeController, and for other kinds
     * channel holds the ScopeController and context the AndroidLogger.
     */
    public final Object context;
    public final Object channel;
    public final AlertDialog dialog;

    public ButtonClickListener(final View view,
            final AlertDialog dialog,
            final ScopeController scoppy,
            final Channel channel,
            final MeasurementsDialogFragment fragment)
    {
        // Fixes kind to 1, so a listener built here always runs applyConfig.
        this.kind = 1;
        this.fragment = fragment;
        this.view = view;
        this.context = scoppy;
        this.channel = channel;
        this.dialog = dialog;
    }

    public ButtonClickListener(final DialogFragment fragment,
            final View view,
            final Object channel,
            final AndroidLogger context,
            final AlertDialog dialog,
            final int kind)
    {
        // Callers must pass a fragment, channel and context matching the casts of the chosen kind,
        // or onClick throws ClassCastException.
        this.kind = kind;
        this.fragment = fragment;
        this.view = view;
        this.channel = channel;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view)
    {
        switch (kind)
        {
            case 0:
                closeDialog();
                break;
            case 1:
                applyConfig();
                break;
            default:
                applyWaveformConfig();
                break;
        }
    }

    @SuppressWarnings("MagicNumber")
    private void closeDialog()
    {
        final VoltageRangeDialogFragment rangeFragment = (VoltageRangeDialogFragment) fragment;
        final View customLayout = view;
        final Channel channel1 = (Channel) channel;
        final AndroidLogger scoppyCtx = (AndroidLogger) context;
        final AlertDialog dialog = this.dialog;

        final RangeTable range = channel1.type;

        for (int idx = 0; idx < 8; ++idx)
        {
            final EditText rangeMinEditText = rangeFragment.findRangeEditText(customLayout, idx, true);
            final EditText rangeMaxEditText = rangeFragment.findRangeEditText(customLayout, idx, false);

            // toFloatOrNull yields null for empty or non-numeric text, and a missing field also
            // gives null.
            final Float min = rangeMinEditText != null ? StringsKt.toFloatOrNull(rangeMinEditText.getEditableText()
                                                                       .toString())
                                                       : null;
            final Float max = rangeMaxEditText != null ? StringsKt.toFloatOrNull(rangeMaxEditText.getEditableText()
                                                                       .toString())
                                                       : null;

            // Both values given: the pair is stored, scaled by the owner's multiplier. Only one
            // given, for example min "0" with an empty max: neither branch matches and the stored
            // range for that row stays as it was.
            if (min != null && max != null)
            {
                range.putScaledRange(idx, new Bounds(min, max), channel1.owner.getMultiplier());
            }
            else if (min == null && max == null)
            {
                // Both empty: the stored range for this index is dropped, holding the table's
                // monitor while its ranges map is edited directly.
                synchronized (range)
                {
                    range.ranges.remove(Integer.valueOf(idx));
                }
            }
        }

        final CheckBox noOverwriteCheckBox = (CheckBox) customLayout.findViewById(R.id.vr_no_overwrite_cb);

        // Saved into shared state on RangeTable.uiPoster, which VoltageRangeDialogFragment reads
        // to preset this checkbox the next time it opens.
        RangeTable.uiPoster.setVrFlag(noOverwriteCheckBox.isChecked());


        // Created only after every row and the flag are stored, so the task is built against the
        // updated table.
        SharedHelper.executeSafely(new DispatchTask(channel1, 9, scoppyCtx));

        dialog.dismiss();
    }

    @SuppressWarnings("MagicNumber")
    private void applyConfig()
    {
        final View customLayout = view;
        final ScopeController scoppy = (ScopeController) context;
        final Channel channel = (Channel) this.channel;
        final AlertDialog dialog = this.dialog;

        final SwitchCompat channelEnabledSwitch =
                (SwitchCompat) customLayout.findViewById(R.id.channel_measure_enabled_switch);

        final TypeStateMap options = channel.options;
        final boolean checked = channelEnabledSwitch.isChecked();

        // Written under the options lock, matching the locked read in
        // MeasurementsDialogFragment.onCreateDialog.
        synchronized (options)
        {
            options.simple = checked;
        }

        // Fully qualified because the imported ChannelAction is app.diagnostics.ChannelAction,
        // which is used below to apply the change.
        final Set<Map.Entry<MeasureType, CheckBoxId>> entries = app.dialog.ChannelAction.getCheckBoxIds()
                .entrySet();

        for (final Map.Entry<MeasureType, CheckBoxId> entry : entries)
        {
            final MeasureType key = entry.getKey();
            final TypeSelection ms = channel.options.getState(key);

            // Types whose stored selection is UNKNOWN are skipped, so their checkbox state is
            // never written back.
            if (ms.type == MeasureType.UNKNOWN)
            {
                continue;
            }

            final CheckBoxId checkBoxId = entry.getValue();
            final CheckBox cb = customLayout.findViewById(checkBoxId.viewId);

            ms.enabled = cb.isChecked();
        }


        // Runs after the switch and every checkbox have been copied into the channel's options, so
        // the action is built from the final state.
        SharedHelper.executeSafely(new ChannelAction(scoppy, channel));

        dialog.dismiss();
    }

    @SuppressWarnings("MagicNumber")
    private void applyWaveformConfig()
    {
        final BaseConfigFragment baseConfigFragment = (BaseConfigFragment) fragment;
        final View customLayout = view;
        final ScopeController scoppyCtx = (ScopeController) channel;
        final AndroidLogger context = (AndroidLogger) this.context;
        final AlertDialog dialog = this.dialog;
        // Starts true so that a missing profile still shows the restart toast and closes the
        // dialog.
        boolean configChanged = true;

        final DeviceProfile config = scoppyCtx.getWaveform();

        if (config != null)
        {
            // Cleared before saveFields runs, so each save starts with an empty set.
            config.pendingItemIds.clear();

            // On success the updated profile goes to the active mode of the calibration
            // controller. On failure configChanged becomes false, and the dialog stays open with
            // no toast.
            if (baseConfigFragment.saveFields(customLayout, scoppyCtx, config))
            {
                InputController.uiPoster.getCalibration(scoppyCtx.host)
                        .getActiveMode()
                        .onSampleGroup(config);
            }
            else
            {
                configChanged = false;
            }
        }

        if (configChanged)
        {
            final DeviceInfo deviceInfo = DeviceInfo.lock.getFefConfig(context);

            ToastHelper.show(baseConfigFragment.getActivity(), "Restart your " + deviceInfo.getBoardName());

            dialog.dismiss();
        }
    }
}
