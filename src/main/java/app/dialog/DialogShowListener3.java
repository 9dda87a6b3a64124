/*
 * Wires custom button handlers into an AlertDialog once it is shown, because the dialog's buttons
 * are only available after it has been created. kind selects the target. Kind 0, set by the
 * constructor taking a VoltageRangeDialogFragment, gives the positive button a ButtonClickListener
 * built from the layout, channel and logger. Kind 1, set by the constructor taking a
 * MeasurementsDialogFragment, gives the positive button a handler bound to the controller and
 * channel, and the neutral button a handler bound to the fragment. Setting the listener directly
 * on the button view replaces AlertDialog's own click handling, so the click no longer closes the
 * dialog by itself.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import app.channel.Channel;
import app.listeners.ViewClickHandler;
import app.scope.AndroidLogger;
import app.scope.ScopeController;
import app.util.Check;

public final class DialogShowListener3 implements DialogInterface.OnShowListener {

    public final int kind;
    public final AlertDialog dialog;
    public final DialogFragment fragment;
    public final View view;
    /**
     * Holds an AndroidLogger for kind 0 or a ScopeController for kind 1. onShow casts it according
     * to kind, so the constructor used must match.
     */
    public final Object argument;
    public final Channel channel;

    public DialogShowListener3(View view, AlertDialog alertDialogHandle, ScopeController scopeController, Channel channel, MeasurementsDialogFragment measurementsDialogFragment) {
        this.kind = 1;
        this.dialog = alertDialogHandle;
        this.fragment = measurementsDialogFragment;
        this.view = view;
        this.argument = scopeController;
        this.channel = channel;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        Channel selectedChannel = this.channel;
        AlertDialog alertDialog = this.dialog;
        Object target = this.argument;
        DialogFragment owner = this.fragment;
        // kind is only ever 0 or 1, so the default branch is the measurements case.
        switch (this.kind) {
            case 0: {
                VoltageRangeDialogFragment settingsDlg = (VoltageRangeDialogFragment) owner;
                View customLayout = this.view;
                AndroidLogger scoppyCtx = (AndroidLogger) target;
                int defaultId = VoltageRangeDialogFragment.DEFAULT_INDEX;
                Check.paramNotNull(alertDialog, "$dialog");
                Check.paramNotNull(settingsDlg, "this$0");
                Check.paramNotNull(selectedChannel, "$channel");
                Check.paramNotNull(scoppyCtx, "$scoppyCtx");
                // -1 is AlertDialog.BUTTON_POSITIVE; the check fails fast if the builder created
                // no positive button.
                View positiveButton = alertDialog.getButton(-1);
                Check.expectNotNull(positiveButton, "dialog.getButton(AlertDialog.BUTTON_POSITIVE)");
                positiveButton.setOnClickListener(new ButtonClickListener(settingsDlg, customLayout, selectedChannel, scoppyCtx, alertDialog, 0));
                return;
            }
            default: {
                MeasurementsDialogFragment measurementsDialog = (MeasurementsDialogFragment) owner;
                View customLayout = this.view;
                ScopeController scopeController = (ScopeController) target;
                ChannelAction channelAction = MeasurementsDialogFragment.Companion;
                Check.paramNotNull(alertDialog, "$dialog");
                Check.paramNotNull(measurementsDialog, "this$0");
                Check.paramNotNull(scopeController, "$scoppy");
                Check.paramNotNull(selectedChannel, "$channel");
                View positiveButton2 = alertDialog.getButton(-1);
                Check.expectNotNull(positiveButton2, "dialog.getButton(AlertDialog.BUTTON_POSITIVE)");
                positiveButton2.setOnClickListener(new ButtonClickListener(customLayout, alertDialog, scopeController, selectedChannel, measurementsDialog));
                // -3 is AlertDialog.BUTTON_NEUTRAL, so the dialog must have been built with a
                // neutral button or this check fails.
                View neutralButton = alertDialog.getButton(-3);
                Check.expectNotNull(neutralButton, "dialog.getButton(AlertDialog.BUTTON_NEUTRAL)");
                neutralButton.setOnClickListener(new ViewClickHandler(9, measurementsDialog));
                return;
            }
        }
    }

    public DialogShowListener3(AlertDialog alertDialogHandle, VoltageRangeDialogFragment voltageRangeDialogFragment, View view, Channel channel, AndroidLogger scoppyCtx) {
        this.kind = 0;
        this.dialog = alertDialogHandle;
        this.fragment = voltageRangeDialogFragment;
        this.view = view;
        this.channel = channel;
        this.argument = scoppyCtx;
    }
}
