/*
 * Asks the user for one text value. The title and the starting text come from the "key-title" and
 * "key-initial-value" arguments, and the OK button is handled by a DialogClickListener of kind 4
 * bound to this fragment. The static textCallback is shared by all instances and is cleared when
 * the fragment is destroyed.
 */
package app.dialog;

import android.app.Dialog;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function1;
import app.diagnostics.DialogCancelListener;
import xyz.zenlenex.scoppy.R;

public final class TextValueDialog extends DialogFragment {
    public static final ChannelAction companion = new ChannelAction(18, 0);
    public static Function1 textCallback;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {

        // The title is "?" when there are no arguments and "???" when the bundle lacks the title
        // key; the initial text falls back to empty in both cases.
        String title = "?";
        String initialValue = "";
        FragmentActivity fragmentActivity = getActivity();
        // The dialog is built only while attached, and a detached fragment falls through to the
        // exception below.
        if (fragmentActivity != null) {
            BaseBundle arguments = getArguments();
            if (arguments != null) {
                title = arguments.getString("key-title", "???");
                initialValue = arguments.getString("key-initial-value", "");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
            LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
            View customLayout = layoutInflater.inflate(R.layout.dialog_choose_text_value, null);
            ((EditText) customLayout.findViewById(R.id.choose_text_value_edittext)).setText(initialValue);
            builder.setView(customLayout);

            builder.setPositiveButton("OK", new DialogClickListener(this, 4));
            builder.setNegativeButton("Cancel", new DialogCancelListener(18));
            builder.setTitle(title);

            return builder.create();
        }

        throw new IllegalStateException("Activity cannot be null");
    }

    @Override
    public final void onDestroy() {
        // Clearing the shared callback stops a destroyed dialog's listener from being used again.
        textCallback = null;
        super.onDestroy();
    }
}
