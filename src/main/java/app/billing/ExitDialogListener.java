/*
 * Dialog button handler that always cancels the dialog. When built with finishOnClose set, it also
 * finishes the Activity that ContextUtils resolves from the purchase screen, and does nothing more
 * if none is found.
 */
package app.billing;

import android.app.Activity;
import android.content.DialogInterface;

import app.eventloop.ContextUtils;

import xyz.zenlenex.billing.InAppPurchaseActivity;

public final class ExitDialogListener implements DialogInterface.OnClickListener {

    public final InAppPurchaseActivity activity;
    public final boolean finishOnClose;

    public ExitDialogListener(InAppPurchaseActivity activity, boolean finishOnClose) {
        this.activity = activity;
        this.finishOnClose = finishOnClose;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        if (finishOnClose) {
            Activity activity = ContextUtils.getActivity(this.activity);
            if (activity != null) {
                activity.finish();
            }
        }
    }

}
