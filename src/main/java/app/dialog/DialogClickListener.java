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

import app.functions.TextValueListener;
import app.text.StringUtils;
import app.util.Check;
import xyz.zenlenex.scoppy.R;

/**
 * One positive-button listener shared by several dialog fragments. The mode must match the
 * fragment's type, or the cast in that branch throws ClassCastException.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final androidx.fragment.app.q_2 fragment;

    public DialogClickListener(androidx.fragment.app.q_2 dialogFragment, int mode) {
        this.mode = mode;
        this.fragment = dialogFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int mode = this.mode;
        androidx.fragment.app.q_2 dialogFragment = this.fragment;
        // mode selects which dialog fragment this listener confirms
        switch (mode) {
            // TextInputDialogFragment registers itself with mode 0, so OK simply forwards to its
            // onConfirm.
            case 0: {
                TextInputDialogFragment textInput = (TextInputDialogFragment) dialogFragment;
                Check.checkParameterNotNull(textInput, "this$0");
                textInput.onConfirm();
                return;
            }
            case 1: {
                androidx.fragment.app.x_2 voltageRanges = (VoltageRangeDialogFragment) dialogFragment;
                Check.checkParameterNotNull(voltageRanges, "this$0");
                // Opening the help page can fail, for example when no app handles ACTION_VIEW. The
                // failure becomes a message to the user instead of escaping the click handler.
                try {
                    voltageRanges.O(new Intent("android.intent.action.VIEW",
                            Uri.parse("https://docs.example/app-help/Voltage-Ranges")));
                } catch (Exception e) {
                    Check.showMessage(voltageRanges.I(), null, "Oops. Something went wrong. Sorry.", null);
                }
                return;
            }
            case 2: {
                PrefixValueDialogFragment prefixValue = (PrefixValueDialogFragment) dialogFragment;
                Check.checkParameterNotNull(prefixValue, "this$0");
                Dialog dialog = prefixValue.m0;
                TextView valueView;
                // With no dialog or no field, text becomes the string "null". Float.parseFloat
                // rejects it, so onValueChosen is not called.
                if (dialog != null) {
                    valueView = (EditText) dialog.findViewById(R.id.choose_value_edittext);
                } else {
                    valueView = null;
                }
                String text = String.valueOf(valueView != null ? valueView.getEditableText() : null);
                Dialog unitsDialog = prefixValue.m0;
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
                // key. For example, "2.5" then gives 2.5 * 10^1 = 25.
                int exponent = 1;
                if (selectedItem instanceof String) {
                    CharSequence unitText = (CharSequence) selectedItem;
                    Check.checkParameterNotNull(unitText, "<this>");
                    // An empty unit string throws out of onClick rather than falling back to the
                    // default exponent.
                    if (unitText.length() == 0) {
                        throw new NoSuchElementException("Char sequence is empty.");
                    }
                    char prefix = unitText.charAt(0);
                    Integer found = null;
                    // Look up the power of ten for the unit's leading prefix character
                    for (Object item : PrefixValueDialogFragment.PREFIX_EXPONENTS.entrySet()) {
                        Map.Entry entry = (Map.Entry) item;
                        Integer value;
                        if (StringUtils.contains((CharSequence) entry.getKey(), prefix)) {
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
                // Input that does not parse is dropped silently; no value is reported.
                try {
                    prefixValue.onValueChosen(Float.parseFloat(text) * (float) Math.pow(10.0F, exponent));
                } catch (NumberFormatException e) {
                }
                return;
            }
            case 3: {
                NumberValueDialogFragment numberValue = (NumberValueDialogFragment) dialogFragment;
                Check.checkParameterNotNull(numberValue, "this$0");
                Dialog dialog = numberValue.m0;
                TextView valueView;
                if (dialog != null) {
                    valueView = (EditText) dialog.findViewById(R.id.choose_value_edittext);
                } else {
                    valueView = null;
                }
                String text = String.valueOf(valueView != null ? valueView.getEditableText() : null);
                try {
                    numberValue.onValueChosen(Float.parseFloat(text));
                } catch (NumberFormatException e) {
                }
                return;
            }
            // Every mode other than 0 to 3 is treated as a TextValueDialog.
            default: {
                androidx.fragment.app.q_2 textValue = (TextValueDialog) dialogFragment;
                Check.checkParameterNotNull(textValue, "this$0");
                Dialog dialog = textValue.m0;
                TextView valueView;
                if (dialog != null) {
                    valueView = (EditText) dialog.findViewById(R.id.choose_text_value_edittext);
                } else {
                    valueView = null;
                }
                String text = String.valueOf(valueView != null ? valueView.getEditableText() : null);
                // The listener is a static shared by all instances. While it is null, the entered
                // text is discarded.
                TextValueListener listener = TextValueDialog.textListener;
                if (listener != null) {
                    listener.invoke(text);
                }
                return;
            }
        }
    }
}
