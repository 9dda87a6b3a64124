/*
 * Shows a message that this version is no longer supported, with Update and Close buttons. Update
 * goes through PlayStoreClickListener to the store listing, and Close is handled by a ClickAction
 * bound to this dialog. onCreateDialog throws if the fragment has no activity.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.app.AlertDialog;
import app.billing.ClickAction;

public class UnsupportedVersionDialog extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            throw new IllegalStateException();
        }
        final AlertDialog.Builder dialog = new AlertDialog.Builder(fragmentActivity);
        dialog.setMessage("This version of Scoppy is no longer supported. Please update.");
        dialog.setPositiveButton("Update", new PlayStoreClickListener(this));
        dialog.setNegativeButton("Close", new ClickAction(3, this));
        return dialog.create();
    }
}
