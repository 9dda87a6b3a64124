/*
 * Routes the positive-button click of several dialog fragments to the matching confirm logic,
 * chosen by an integer mode fixed at construction. Modes 0 and 1 call the fragment directly: mode
 * 0 confirms a text-input dialog, and mode 1 opens a help page in a browser. Modes 2, 3 and the
 * default read the dialog's EditText when it is clicked, parse or forward its text, and hand the
 * result to the fragment's callback. The fragment is cast to the type the mode expects, so the
 * mode and the fragment passed in must agree.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Map;
import java.util.NoSuchElementException;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import app.util.Check;
import xyz.zenlenex.scoppy.R;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Any value other than 0 to 3 falls through to the default branch, which casts the fragment to
     * TextValueDialog.
     */
    public final int mode;
    public final DialogFragment fragment;

    public DialogClickListener(DialogFragment dialogFragment, int mode) {
        // A mode that does not match the fragment's type throws ClassCastException only when the
        // button is clicked, not here.
        this.mode = mode;
        this.fragment = dialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        DialogFragment dialogFragment = this.fragment;
        // mode selects which dialog fragment this listener confirms
        switch (mode) {
            case 0: {
                TextInputDialogFragment textInput = (TextInputDialogFragment) dialogFragment;
                Check.checkParameterNotNull(textInput, "this$0");
                textInput.onConfirm();
                return;
            }
            case 1: {
                Fragment voltageRanges = (VoltageRangeDialogFragment) dialogFragment;
                Check.checkParameterNotNull(voltageRanges, "this$0");
                // The VIEW intent can fail, for example when no app handles the link; the catch
                // turns that into a message dialog on the hosting activity.
                try {
                    voltageRanges.startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://docs.example/app-help/Voltage-Ranges")));
                } catch (Exception e) {
                    Check.showMessage(voltageRanges.requireActivity(), null, "Oops. Something went wrong. Sorry.", null);
                }
                return;
            }
            case 2: {
                PrefixValueDialogFragment prefixValue = (PrefixValueDialogFragment) dialogFragment;
                Check.checkParameterNotNull(prefixValue, "this$0");
                // Views are found through the live dialog, so they are read at click time; if the
                // dialog is gone, both lookups yield null.
                Dialog dialog = prefixValue.getDialog();
                TextView valueView;
                if (dialog != null) {
                    valueView = (EditText) dialog.findViewById(R.id.choose_value_edittext);
                } else {
                    valueView = null;
                }
                // String.valueOf on a null object gives the text "null", which parseFloat rejects,
                // so a missing field falls into the catch below.
                String text = String.valueOf(valueView != null ? valueView.getEditableText() : null);
                Dialog unitsDialog = prefixValue.getDialog();
                AdapterView unitsView;
                if (unitsDialog != null) {
                    unitsView = (Spinner) unitsDialog.findViewById(R.id.choose_value_units);
                } else {
                    unitsView = null;
                }
                Object selectedItem;
                if (unitsView != null) {
                    selectedItem = unitsView.getSelectedItem();
                } else {
                    selectedItem = null;
                }
                // Applies when no String unit is selected or its first character matches no prefix
                // key. For example, "2.5" then gives 2.5 * 10^0 = 2.5.
                int exponent = 0;
                if (selectedItem instanceof String) {
                    CharSequence unitText = (CharSequence) selectedItem;
                    Check.checkParameterNotNull(unitText, "<this>");
                    // A selected unit that is an empty String throws here and is not caught in
                    // this method.
                    if (unitText.length() == 0) {
                        throw new NoSuchElementException("Char sequence is empty.");
                    }
                    char prefix = unitText.charAt(0);
                    Integer found = null;
                    // Look up the power of ten for the unit's leading prefix character
                    for (Object item : PrefixValueDialogFragment.prefixExponents.entrySet()) {
                        Map.Entry entry = (Map.Entry) item;
                        Integer value;
                        if (StringsKt.contains((CharSequence) entry.getKey(), prefix, false)) {
                            value = (Integer) entry.getValue();
                        } else {
                            value = null;
                        }
                        if (value != null) {
                            found = value;
                            break;
                        }
                    }
                    if (found != null) {
                        exponent = found;
                    }
                }
                try {
                    // The typed number is scaled by the prefix power, so with a matched exponent
                    // of -3, "4.7" gives 4.7 * 10^-3 = 0.0047.
                    prefixValue.onValueSelected(Float.parseFloat(text) * (float) Math.pow(10.0F, exponent));
                } catch (NumberFormatException e) {
                }
                return;
            }
            case 3: {
                NumberValueDialogFragment numberValue = (NumberValueDialogFragment) dialogFragment;
                Check.checkParameterNotNull(numberValue, "this$0");
                Dialog dialog = numberValue.getDialog();
                TextView valueView;
                if (dialog != null) {
                    valueView = (EditText) dialog.findViewById(R.id.choose_value_edittext);
                } else {
                    valueView = null;
                }
                String text = String.valueOf(valueView != null ? valueView.getEditableText() : null);
                try {
                    numberValue.onValueSelected(Float.parseFloat(text));
                } catch (NumberFormatException e) {
                }
                return;
            }
            default: {
                DialogFragment textValue = (TextValueDialog) dialogFragment;
                Check.checkParameterNotNull(textValue, "this$0");
                Dialog dialog = textValue.getDialog();
                TextView valueView;
                if (dialog != null) {
                    valueView = (EditText) dialog.findViewById(R.id.choose_text_value_edittext);
                } else {
                    valueView = null;
                }
                String text = String.valueOf(valueView != null ? valueView.getEditableText() : null);
                // The callback is a static field shared by every TextValueDialog; when it is null,
                // the text is dropped.
                Function1 listener = TextValueDialog.textCallback;
                if (listener != null) {
                    listener.invoke(text);
                }
                return;
            }
        }
    }
}
