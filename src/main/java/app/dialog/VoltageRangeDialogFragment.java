/*
 * Builds the dialog that edits up to eight min/max voltage ranges of one channel. The channel is
 * chosen by the "key-input-type" and "key-channel-id" arguments. Each row is prefilled from the
 * channel's RangeTable. The no-overwrite box is preset from the flag on RangeTable.uiPoster.
 * ButtonClickListener.closeDialog reads the same rows back through findRangeEditText with the same
 * indices 0 to 7, and it writes that flag. The title names the input config found for the
 * channel's kind, falling back to the controller's default type.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import app.billing.AppContextProvider;
import app.channel.Bounds;
import app.channel.Channel;
import app.channel.InputController;
import app.channel.InputTypeId;
import app.channel.RangeTable;
import app.data.ScoppyHelper;
import app.device.InputConfig;
import app.diagnostics.DialogCancelListener;
import app.scope.AndroidLogger;

import xyz.zenlenex.scoppy.R;

/**
 * The type Voltage range dialog fragment.
 */
public final class VoltageRangeDialogFragment extends DialogFragment
{
    /**
     * The one range index read with getRange rather than getRangeOrNull when the fields are
     * filled.
     */
    public static final int DEFAULT_INDEX = 0;

    @Override
    public void onStart()
    {
        super.onStart();

        // Layout adjustment runs only where the isTablet resource is false.
        if (!getResources().getBoolean(R.bool.isTablet))
        {
            AppContextProvider.adjustForPhone(this);
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final Activity fragmentActivity = getActivity();

        if (fragmentActivity == null)
        {
            throw new IllegalStateException("Activity cannot be null");
        }

        final Application application = fragmentActivity.getApplication();

        final AndroidLogger scoppyCtx = ScoppyHelper.createScopeViewModel(application);

        final Bundle arguments = getArguments();

        // Both arguments are required; each read checks for missing arguments and throws
        // IllegalStateException.
        if (arguments == null)
        {
            throw new IllegalStateException();
        }

        final int channelType = arguments.getInt("key-input-type");

        final Bundle arguments1 = getArguments();

        if (arguments1 == null)
        {
            throw new IllegalStateException();
        }

        final int chIndex = arguments1.getInt("key-channel-id");
        final InputController inputController = InputController.uiPoster.getCalibration(scoppyCtx);
        // Looks up the channel for this input type and index, or creates it.
        final Channel channel = inputController.getOrCreateRange(channelType, chIndex);
        final int channelKind = channel.kind;
        final InputConfig inputConfig;

        // The types map is read under the controller's lock. The channel's own kind is tried
        // first, then defaultType, and the dialog fails if neither has a config.
        synchronized (inputController)
        {
            InputConfig inputConfig1 =
                    (InputConfig) inputController.types.get(new InputTypeId(channelKind));

            if (inputConfig1 == null)
            {
                final int typeKind = inputController.defaultType;

                inputConfig1 = (InputConfig) inputController.types.get(new InputTypeId(typeKind));

                if (inputConfig1 == null)
                {
                    throw new IllegalStateException();
                }
            }

            inputConfig = inputConfig1;
        }

        final LayoutInflater layoutInflater =
                requireActivity().getLayoutInflater();

        final View customLayout =
                layoutInflater.inflate(R.layout.channel_voltage_ranges, null);

        final RangeTable range = channel.type;

        // Eight rows, matching the loop in ButtonClickListener.closeDialog and the cases of
        // findRangeEditText.
        for (int rangeIndex = 0; rangeIndex < 8; ++rangeIndex)
        {
            // Index 0 always goes through getRange; indices 1 to 7 use getRangeOrNull, so an unset
            // optional range leaves both of its fields empty.
            final Bounds voltageRange = rangeIndex == DEFAULT_INDEX ? range.getRange(channel.owner,
                    rangeIndex)
                                                                    : range.getRangeOrNull(channel.owner,
                                                                            rangeIndex);

            if (voltageRange != null)
            {
                final EditText minEditText = findRangeEditText(customLayout, rangeIndex, true);

                if (minEditText != null)
                {
                    minEditText.setText(String.valueOf(voltageRange.min));
                }

                final EditText maxEditText = findRangeEditText(customLayout, rangeIndex, false);

                if (maxEditText != null)
                {
                    maxEditText.setText(String.valueOf(voltageRange.max));
                }
            }
        }

        ((CheckBox) customLayout.findViewById(R.id.vr_no_overwrite_cb)).setChecked(RangeTable.uiPoster.isVrFlag());

        // Label of the channel's owner, appended to the title.
        final String commonLabel = channel.owner.getLabel(true);
        final AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);

        builder.setView(customLayout);
        builder.setTitle(inputConfig.name + ' ' + channel.getShortName() +
                  " voltage range(s) " +
                  commonLabel);
        builder.setNegativeButton("Cancel", new DialogCancelListener(5));
        builder.setPositiveButton("OK", null);
        builder.setNeutralButton("Help", new DialogClickListener(this, 1));

        final AlertDialog dialog = builder.create();
        final Channel channel1 = channel;
        final VoltageRangeDialogFragment volRangeDialogFragment = this;
        // OK gets no listener at build time; the real handler is supplied through this show
        // listener with the layout, channel and context.
        final DialogShowListener3 dialogShowListener =
                new DialogShowListener3(dialog, volRangeDialogFragment, customLayout, channel1,
                        scoppyCtx);

        dialog.setOnShowListener(dialogShowListener);

        return dialog;
    }

    /**
     * Maps a row index and the min flag to that row's EditText in the given layout, for example
     * idx 3 with min false to range3_max.
     */
    public EditText findRangeEditText(final View customLayout,
            final int idx,
            final boolean min)
    {
        final int id;

        switch (idx)
        {
            case 0:
            {
                if (min)
                {
                    id = R.id.range0_min;
                }
                else
                {
                    id = R.id.range0_max;
                }

                break;
            }
            case 1:
            {
                if (min)
                {
                    id = R.id.range1_min;
                }
                else
                {
                    id = R.id.range1_max;
                }

                break;
            }
            case 2:
            {
                if (min)
                {
                    id = R.id.range2_min;
                }
                else
                {
                    id = R.id.range2_max;
                }

                break;
            }
            case 3:
            {
                if (min)
                {
                    id = R.id.range3_min;
                }
                else
                {
                    id = R.id.range3_max;
                }

                break;
            }
            case 4:
            {
                if (min)
                {
                    id = R.id.range4_min;
                }
                else
                {
                    id = R.id.range4_max;
                }

                break;
            }
            case 5:
            {
                if (min)
                {
                    id = R.id.range5_min;
                }
                else
                {
                    id = R.id.range5_max;
                }

                break;
            }
            case 6:
            {
                if (min)
                {
                    id = R.id.range6_min;
                }
                else
                {
                    id = R.id.range6_max;
                }

                break;
            }
            case 7:
            {
                if (min)
                {
                    id = R.id.range7_min;
                }
                else
                {
                    id = R.id.range7_max;
                }

                break;
            }
            default:
            {
                id = 0;

                break;
            }
        }

        EditText rangeEditText = null;

        // id 0 marks an index outside 0 to 7; the lookup is skipped and null returned, which
        // callers treat as no field. findViewById can also return null if the layout lacks the id.
        if (id != 0)
        {
            rangeEditText = customLayout.findViewById(id);
        }

        return rangeEditText;
    }
}
