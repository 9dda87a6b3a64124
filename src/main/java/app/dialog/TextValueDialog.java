package app.dialog;

import android.app.Dialog;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.alert.AlertDialogBuilder;
import app.callback.TextValueListener;
import app.diagnostics.DialogCancelListener;
import xyz.zenlenex.scoppy.R;

/**
 * Asks for a single text value. The title and starting text come from the "key-title" and
 * "key-initial-value" arguments.
 */
public final class TextValueDialog extends DialogFragment {
    public static final SettingsCompanion companion = new SettingsCompanion(18, 0);
    public static TextValueListener textCallback;

    @Override
    public final Dialog Q(Bundle savedInstanceState) {

        // "?" is shown when there is no arguments bundle at all, and "???" when the bundle has no
        // title.
        String title = "?";
        String initialValue = "";
        FragmentActivity fragmentActivity = h();
        if (fragmentActivity != null) {
            BaseBundle arguments = this.j;
            if (arguments != null) {
                title = arguments.getString("key-title", "???");
                initialValue = arguments.getString("key-initial-value", "");
            }

            AlertDialogBuilder builder = new AlertDialogBuilder(fragmentActivity);
            LayoutInflater layoutInflater = I().getLayoutInflater();
            View customLayout = layoutInflater.inflate(R.layout.dialog_choose_text_value, null);
            ((EditText) customLayout.findViewById(R.id.choose_text_value_edittext)).setText(initialValue);
            builder.setView(customLayout);

            builder.setPositiveButton("OK", new FftDrawer(this, 4));
            builder.setNegativeButton("Cancel", new DialogCancelListener(18));
            builder.setTitle(title);

            return builder.create();
        }

        // Building requires an attached activity.
        throw new IllegalStateException("Activity cannot be null");
    }

    @Override
    public final void w() {
        // Clearing the shared callback stops any later OK from reaching a listener of a closed
        // dialog.
        textCallback = null;
        G = true;
    }
}
