/*
 * Click listener shared by dialog buttons; the action number given at construction decides, on
 * every click, whether the listener cancels the dialog. UsbSettingsDialog passes 0, so its Close
 * button cancels.
 */
package app.diagnostics;

import android.content.DialogInterface;

/**
 * Shared dialog button listener; most actions cancel the dialog, actions 2 and 16-18 leave it as is.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    /**
     * Any value outside 0..18, such as 19 or -1, falls to the default branch and cancels.
     */
    public final int action;

    public DialogCancelListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (action) {
            case (0):
                dialogInterface.cancel();
                return;
            case (1):
                dialogInterface.cancel();
                return;
            // Here the listener itself does nothing, so any closing of the dialog is left to the
            // dialog's own button handling.
            case (2):
                return;
            case (3):
                dialogInterface.cancel();
                return;
            case (4):
                dialogInterface.cancel();
                return;
            case (5):
                dialogInterface.cancel();
                return;
            case (6):
                dialogInterface.cancel();
                return;
            case (7):
                dialogInterface.cancel();
                return;
            case (8):
                dialogInterface.cancel();
                return;
            case (9):
                dialogInterface.cancel();
                return;
            case (10):
                dialogInterface.cancel();
                return;
            case (11):
                dialogInterface.cancel();
                return;
            case (12):
                dialogInterface.cancel();
                return;
            case (13):
                dialogInterface.cancel();
                return;
            case (14):
                dialogInterface.cancel();
                return;
            case (15):
                dialogInterface.cancel();
                return;
            case (16):
                return;
            case (17):
                return;
            case (18):
                return;
            default:
                dialogInterface.cancel();
                return;
        }
    }
}
