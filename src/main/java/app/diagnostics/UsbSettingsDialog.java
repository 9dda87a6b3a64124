/*
 * Dialog fragment that shows the usb_settings_dialog layout in an AlertDialog titled USB Settings,
 * with a Close button.
 */
package app.diagnostics;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import xyz.zenlenex.scoppy.R;

public final class UsbSettingsDialog extends DialogFragment {
    public static final int defaultId = 0;

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        FragmentActivity myActivity = getActivity();
        AlertDialog dialog = null;
        if (myActivity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(myActivity);
            // The layout is inflated with no parent and handed to the builder, which places it in
            // the dialog.
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            builder.setView(inflater.inflate(R.layout.usb_settings_dialog, null));
            // DialogCancelListener with action 0 cancels the dialog when Close is tapped.
            builder.setNegativeButton("Close", new DialogCancelListener(0));
            builder.setTitle("USB Settings");
            dialog = builder.create();
        }
        // dialog stays null only when there is no activity, so a detached fragment throws instead
        // of returning null.
        if (dialog == null) {
            throw new IllegalStateException("Activity cannot be null");
        }
        return dialog;
    }
}
