package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import app.alert.AlertDialogBuilder;
import app.alert.AlertDialogHandle;
import app.diagnostics.DialogCancelListener;
import app.companion.IndexedCompanion;
import app.util.Check;

/**
 * A text prompt dialog. Subclasses override onConfirm, which DialogClickListener mode 0 calls when
 * OK is pressed.
 */
public class TextInputDialogFragment extends androidx.fragment.app.q_2 {
    public static final IndexedCompanion Companion = new IndexedCompanion(29, 0);

    @Override
    public final Dialog Q(Bundle bundle) {
        AlertDialogHandle alertDialog;
        androidx.fragment.app.a0_2 activity = h();
        if (activity != null) {
            // Title used when the fragment has no arguments at all. Arguments without a title give
            // "???" instead.
            String str = "?";
            Bundle bundle2 = this.j;
            Bundle bundle3 = bundle2 != null ? bundle2 : null;
            if (bundle3 != null) {
                String string = bundle3.getString("key-title", "???");
                Check.checkExpressionNotNull(string, "args.getString(KEY_TITLE, \"???\")");
                str = string;
            }
            String string2 = "";
            if (bundle2 != null) {
                // The initial value is shown as the dialog message and defaults to empty.
                string2 = bundle2.getString("key-initial-value", "");
                Check.checkExpressionNotNull(string2, "args.getString(KEY_INITIAL_VALUE, \"\")");
            }
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(activity);
            alertDialogBuilder.setMessage(string2);
            alertDialogBuilder.setTitle(str);
            alertDialogBuilder.setPositiveButton("OK", new DialogClickListener(this, 0));
            alertDialogBuilder.setNegativeButton("Cancel", new DialogCancelListener(2));
            alertDialog = alertDialogBuilder.create();
        } else {
            alertDialog = null;
        }
        Dialog dialog = alertDialog;
        // The builder needs an activity. A fragment that is not attached therefore fails here
        // instead of returning a null dialog.
        if (dialog != null) {
            return dialog;
        }
        throw new IllegalStateException("Activity cannot be null");
    }

    @Override
    public final void w() {
        this.G = true;
    }

    /**
     * Does nothing by default.
     */
    public void onConfirm() {
    }
}
