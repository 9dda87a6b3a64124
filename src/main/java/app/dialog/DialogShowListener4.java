/*
 * Wires the buttons of an AlertDialog once it is shown, choosing the handlers from kind. Kinds 0
 * to 4 each cast the fragment to one settings dialog type and give the OK button a
 * SettingsClickListener carrying the same kind number. Kinds 2, 3 and 4 also set a handler on the
 * neutral button. Every other kind, including the 5 fixed by the first constructor, takes the
 * signal generator branch. In every branch the fragment and context are cast to that branch's
 * types, so the constructor arguments must match the kind.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import app.channel.Channel;
import app.scope.ScopeController;
import app.listeners.ViewClickHandler;

/**
 * Dialog show listener that wires the dialog buttons, passing all required data.
 */
public final class DialogShowListener4 implements DialogInterface.OnShowListener
{
    /**
     * Values 0 to 4 each pair with one fragment type; any other value falls to the default branch.
     */
    public final int kind;
    public final AlertDialog dialog;
    public final View view;
    /**
     * A ScopeController for every kind except 4, where it is the Channel being configured.
     */
    public final Object context;
    public final DialogFragment fragment;

    public DialogShowListener4(final AlertDialog dialog,
            final View view,
            final ScopeController scoppy,
            final SignalGenDialogFragment fragment)
    {
        // Fixes kind to 5, which reaches the default branch.
        this.kind = 5;
        this.dialog = dialog;
        this.view = view;
        this.context = scoppy;
        this.fragment = fragment;
    }

    public DialogShowListener4(final AlertDialog dialog,
            final DialogFragment fragment,
            final View customLayout,
            final Object context,
            final int kind)
    {
        // Callers must pass a fragment and context matching the casts of the chosen kind, or
        // onShow throws ClassCastException.
        this.kind = kind;
        this.dialog = dialog;
        this.fragment = fragment;
        this.view = customLayout;
        this.context = context;
    }

    @SuppressWarnings("MagicNumber")
    @Override
    public void onShow(final DialogInterface dialogInterface)
    {
        // Buttons are wired here because AlertDialog.getButton returns null until the dialog has
        // been created. Setting a listener directly on the button also replaces the built-in
        // handler that dismisses on every click, so each handler decides when to close.
        switch (kind)
        {
            case 0:
            {
                final DisplaySettingsDialog lineWidthDialogFragment =
                        (DisplaySettingsDialog) fragment;
                final ScopeController scoppy = (ScopeController) context;

                // -1 is DialogInterface.BUTTON_POSITIVE, the OK button.
                final View positiveButton = dialog.getButton(-1);

                positiveButton.setOnClickListener(
                        new SettingsClickListener(lineWidthDialogFragment,
                                view, scoppy, dialog, 0));
                break;
            }
            case 1:
            {
                final TriggerDialogFragment triggerDialogFragment = (TriggerDialogFragment) fragment;
                final ScopeController scoppy = (ScopeController) context;

                final View positiveButton = dialog.getButton(-1);

                positiveButton.setOnClickListener(
                        new SettingsClickListener(triggerDialogFragment,
                                view, scoppy, dialog, 1));
                break;
            }
            case 2:
            {
                final MathSettingsFragment channelSettingsFragment = (MathSettingsFragment) fragment;
                final ScopeController scoppy = (ScopeController) context;

                final View positiveButton = dialog.getButton(-1);

                positiveButton.setOnClickListener(
                        new SettingsClickListener(channelSettingsFragment, view,
                                scoppy, dialog, 2));

                // -3 is DialogInterface.BUTTON_NEUTRAL; getButton returns null if the dialog has
                // no neutral button, so this case needs one.
                final View neutralButton = dialog.getButton(-3);

                neutralButton.setOnClickListener(
                        new ViewClickHandler(7, channelSettingsFragment));
                break;
            }
            case 3:
            {
                final NetworkSettingsDialog networkSettingsDialog = (NetworkSettingsDialog) fragment;
                final ScopeController scoppy = (ScopeController) context;

                final View positiveButton = dialog.getButton(-1);

                positiveButton.setOnClickListener(new SettingsClickListener(networkSettingsDialog,
                        view, scoppy, dialog, 3));

                final View neutralButton = dialog.getButton(-3);

                // Neutral button of the network dialog gets its own listener type instead of a
                // ViewClickHandler.
                neutralButton.setOnClickListener(new NetworkSettingsClickListener(networkSettingsDialog, 1));
                break;
            }
            case 4:
            {
                final ProbeSettingsAction probeSettingsAction = (ProbeSettingsAction) fragment;
                // For this kind context is cast to Channel, not ScopeController.
                final Channel ch = (Channel) context;

                final View positiveButton = dialog.getButton(-1);

                positiveButton.setOnClickListener(new SettingsClickListener(probeSettingsAction,
                        view, ch, dialog, 4));

                final View neutralButton = dialog.getButton(-3);

                neutralButton.setOnClickListener(
                        new ViewClickHandler(10, probeSettingsAction));
                break;
            }
            default:
            {
                final ScopeController scoppy = (ScopeController) context;
                final SignalGenDialogFragment signalGenDialogFragment = (SignalGenDialogFragment) fragment;

                final View positiveButton = dialog.getButton(-1);

                // Default branch: OK is handled by DialogActionClickListener with the layout,
                // scope and dialog instead of a SettingsClickListener.
                positiveButton.setOnClickListener(new DialogActionClickListener(view, scoppy, dialog));

                final View neutralButton = dialog.getButton(-3);

                neutralButton.setOnClickListener(new ViewClickHandler(11, signalGenDialogFragment));
                break;
            }
        }
    }
}
