/*
 * Builds an AlertDialog with a number entry field, filled in beforehand from fragment arguments,
 * that subclasses finish through onValueSelected. key-title sets the title, key-initial-value the
 * starting number, and key-format an optional String.format pattern for showing it. OK goes to
 * DialogClickListener with code 3 and Cancel to DialogCancelListener with code 17.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Arrays;

import androidx.appcompat.app.AlertDialog;

import app.diagnostics.DialogCancelListener;

import app.util.Check;

import xyz.zenlenex.scoppy.R;

public abstract class NumberValueDialogFragment extends DialogFragment {

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		final FragmentActivity activity = getActivity();
		AlertDialog dialog = null;
		if (activity != null) {
			Number initial;
			String title;
			String formatString;
			Bundle args = getArguments();
			// With no arguments the title is "?" and the field stays empty. With arguments but no
			// key-initial-value, the field also stays empty and any key-format is ignored.
			if (args != null) {
				title = args.getString("key-title", "???");
				Check.checkNotNullValue(title, "args.getString(KEY_TITLE, \"???\")");
				final String key4 = "key-initial-value";
				if (args.containsKey(key4)) {
					// The int constant widens to 0f. Bundle.getFloat returns it only when the key
					// holds something other than a float.
					float defVal = defaultValue;
					float floatValue = args.getFloat(key4, defVal);
					formatString = args.getString("key-format");
					if (formatString == null) {
						formatString = "";
					}
					initial = new Float(floatValue);
				} else {
					formatString = "";
					initial = null;
				}
			} else {
				title = "?";
				initial = null;
				formatString = "";
			}
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			LayoutInflater li = requireActivity().getLayoutInflater();
			Check.checkNotNullValue(li, "requireActivity().layoutInflater");
			final View v = li.inflate(R.layout.dialog_choose_value, null);
			if (initial != null) {
				float f = initial.floatValue();
				EditText numberEdit;
				numberEdit = v.findViewById(R.id.choose_value_edittext);
				String str;
				// With format "%.2f" and 1.5 the field shows "1.50". With an empty format,
				// String.valueOf gives "1.5".
				if (formatString.length() > 0) {
					str = String.format(formatString, Arrays.copyOf(new Object[]{Float.valueOf(f)}, 1));
					Check.checkNotNullValue(str, "format(format, *args)");
				} else {
					str = String.valueOf(f);
				}
				numberEdit.setText(str);
			}
			b.setView(v);
			b.setPositiveButton("OK", new DialogClickListener(this, 3));
			b.setNegativeButton("Cancel", new DialogCancelListener(17));
			b.setTitle(title);
			dialog = b.create();
		}
		// dialog is still null only when no activity is attached, so that case throws instead of
		// handing the framework a null dialog.
		if (dialog == null) {
			throw new IllegalStateException("Activity cannot be null");
		}
		return dialog;
	}
	public static final int defaultValue = 0;

	public abstract void onValueSelected(float value);
}
