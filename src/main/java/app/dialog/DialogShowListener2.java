/*
 * Attaches a click handler to the measurement dialog's neutral button once the dialog is shown,
 * because AlertDialog buttons exist only after show.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import app.listeners.ViewClickHandler;
import app.util.Check;

public final class DialogShowListener2 implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final MeasurementDialog owner;

    public DialogShowListener2(AlertDialog alertDialogHandle, MeasurementDialog measurementDialog) {
        this.dialog = alertDialogHandle;
        this.owner = measurementDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        View neutralButton;
        AlertDialog alertDialogHandle = this.dialog;
        Check.checkParameterNotNull(alertDialogHandle, "$dialog");
        MeasurementDialog measurementDialog = this.owner;
        Check.checkParameterNotNull(measurementDialog, "this$0");
        // -3 is AlertDialog.BUTTON_NEUTRAL; setting the button view's own listener replaces the
        // default one, so this click does not dismiss the dialog.
        neutralButton = alertDialogHandle.getButton(-3);
        Check.checkExpressionNotNull(neutralButton, "dialog.getButton(AlertDialog.BUTTON_NEUTRAL)");
        neutralButton.setOnClickListener(new ViewClickHandler(5, measurementDialog));
    }
}
