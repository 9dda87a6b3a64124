/*
 * Wires an AlertDialog's buttons once the dialog is shown. The positive button gets a
 * ButtonClickListener built from the fragment, view, device, logger and the dialog itself. The
 * neutral button gets a DialogClickListener that carries helpUrl.
 */
package app.config;

import android.content.DialogInterface;
import android.view.View;

import androidx.annotation.NonNull;

import app.controls.DialogClickListener;
import app.dialog.ButtonClickListener;
import app.scope.AndroidLogger;
import app.scope.ScopeController;
import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final @NonNull AlertDialog dialog;
    public final @NonNull BaseConfigFragment owner;
    public final @NonNull View view;
    public final @NonNull ScopeController device;
    public final @NonNull AndroidLogger deviceContext;
    public final @NonNull String helpUrl;

    public DialogShowListener(
            final @NonNull AlertDialog dialog,
            final @NonNull BaseConfigFragment owner,
            final @NonNull View view,
            final @NonNull ScopeController device,
            final @NonNull AndroidLogger deviceContext,
            final @NonNull String helpUrl
    ) {
        this.dialog = dialog;
        this.owner = owner;
        this.view = view;
        this.device = device;
        this.deviceContext = deviceContext;
        this.helpUrl = helpUrl;
    }

    @Override
    public final void onShow(@SuppressWarnings("unused") final DialogInterface dialog) {
        // Done in onShow because AlertDialog creates its buttons only on show, and getButton
        // returns null before that. Setting the view's own listener bypasses the dialog's
        // automatic dismiss, so closing is left to ButtonClickListener, which is handed the
        // dialog.
        final View button = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setOnClickListener(new ButtonClickListener(
                this.owner,
                this.view,
                this.device,
                this.deviceContext,
                this.dialog,
                2
        ));

        // The neutral button is rewired the same way, so its click also skips the default dismiss.
        final View helpButton = this.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        helpButton.setOnClickListener(new DialogClickListener(
                this.owner,
                2,
                this.helpUrl
        ));
    }
}
