/*
 * Builds an OK/Cancel alert dialog whose title and message come from the fragment arguments
 * "key-title" and "key-initial-value". OK is routed through DialogClickListener mode 0 to
 * onConfirm, which does nothing here, so subclasses supply the action.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.app.AlertDialog;
import app.diagnostics.DialogCancelListener;
import app.util.Check;

public class TextInputDialogFragment extends DialogFragment {
    public static final ChannelAction Companion = new ChannelAction(29, 0);

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        AlertDialog alertDialog;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            String str = "?";
            Bundle bundle2 = getArguments();
            Bundle bundle3 = bundle2 != null ? bundle2 : null;
            if (bundle3 != null) {
                // With no arguments the title stays "?"; with arguments but no title key it
                // becomes "???".
                String string = bundle3.getString("key-title", "???");
                Check.checkExpressionNotNull(string, "args.getString(KEY_TITLE, \"???\")");
                str = string;
            }
            String string2 = "";
            if (bundle2 != null) {
                // The initial value is shown as the dialog's message, not placed in an editable
                // field, and is empty without arguments.
                string2 = bundle2.getString("key-initial-value", "");
                Check.checkExpressionNotNull(string2, "args.getString(KEY_INITIAL_VALUE, \"\")");
            }
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
            alertDialogBuilder.setMessage(string2);
            alertDialogBuilder.setTitle(str);
            alertDialogBuilder.setPositiveButton("OK", new DialogClickListener(this, 0));
            alertDialogBuilder.setNegativeButton("Cancel", new DialogCancelListener(2));
            alertDialog = alertDialogBuilder.create();
        } else {
            alertDialog = null;
        }
        Dialog dialog = alertDialog;
        if (dialog != null) {
            return dialog;
        }
        // A fragment not attached to an activity cannot build the dialog, so creation fails with
        // this exception.
        throw new IllegalStateException("Activity cannot be null");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    public void onConfirm() {
    }
}
