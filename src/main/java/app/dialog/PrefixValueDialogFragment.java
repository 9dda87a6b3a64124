/*
 * Builds an AlertDialog for entering a value with an SI-prefixed unit. Its spinner lists only the
 * prefixes whose power-of-ten exponent falls within a range given in fragment arguments. The
 * title, base unit symbol and the minimum and maximum exponents come from the arguments. Each
 * allowed prefix is joined to the unit, such as "mV" or "kV". OK is routed to DialogClickListener
 * with code 2 and Cancel to DialogCancelListener with code 16, and subclasses receive the result
 * through onValueSelected.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.appcompat.app.AlertDialog;

import app.collections2.CollectionsKt;
import app.common.Pair;
import app.diagnostics.DialogCancelListener;

import app.util.Check;

import xyz.zenlenex.scoppy.R;

public abstract class PrefixValueDialogFragment extends DialogFragment {
    /**
     * Maps each prefix to its power-of-ten exponent. The entry with no prefix is a single space,
     * so it shows as " V" rather than "V". The spinner lists prefixes in this map's iteration
     * order.
     */
    public static final Map<String, Integer> prefixExponents = CollectionsKt.mapOf(
            new Pair("p", -12),
            new Pair("u", -6),
            new Pair("m", -3),
            new Pair(" ", 0),
            new Pair("k", 3),
            new Pair("M", 6),
            new Pair("G", 9));

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final FragmentActivity activity = getActivity();
        AlertDialog dialog = null;
        if (activity != null) {
            String title;
            String unitSymbol;
            int minPrefix;
            int maxPrefix;
            Bundle args = getArguments();
            if (args != null) {
                title = args.getString("key-title", "???");
                Check.checkNotNullValue(title, "it.getString(KEY_TITLE, \"???\")");
                unitSymbol = args.getString("key-base-unit", "???");
                Check.checkNotNullValue(unitSymbol, "it.getString(KEY_BASE_UNIT, \"???\")");
                // Both bounds default to 0, so missing keys leave only the entry with no prefix,
                // such as " V".
                minPrefix = args.getInt("key-min-prefix-exponent", 0);
                maxPrefix = args.getInt("key-max-prefix-exponent", 0);
            } else {
                title = "?";
                unitSymbol = "?";
                minPrefix = 0;
                maxPrefix = 0;
            }
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            LayoutInflater li = requireActivity().getLayoutInflater();
            Check.checkNotNullValue(li, "requireActivity().layoutInflater");
            final View v = li.inflate(R.layout.dialog_choose_value_with_prefix, null);
            Check.checkNotNullValue(v, "v");
            final Spinner unitSpinner = v.findViewById(R.id.choose_value_units);
            Map<String, Integer> exps = prefixExponents;
            int fatMinPrefix = minPrefix;
            int fatMaxPrefix = maxPrefix;
            // Prefixes outside the allowed exponent range become empty entries and are filtered out below
            List<String> prefixNames = new ArrayList(exps.size());
            for (Map.Entry<String, Integer> e : exps.entrySet()) {
                String prefix;
                int exp = e.getValue();
                // Both bounds are inclusive. For example, min -3, max 3 and unit "V" keep "mV", "
                // V" and "kV". If min is greater than max, no prefix passes and the spinner is
                // empty.
                if ((fatMinPrefix <= exp) && (exp <= fatMaxPrefix)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(e.getKey());
                    sb.append(unitSymbol);
                    prefix = sb.toString();
                } else {
                    prefix = "";
                }
                prefixNames.add(prefix);
            }
            List<String> prec = new ArrayList();
            for (Object item : prefixNames) {
                String it = (String)item;
                // Every kept entry holds at least its one-character prefix, so a length test is
                // enough to tell kept entries from placeholders.
                boolean predicate = it.length() > 0;
                if (predicate) {
                    prec.add(it);
                }
            }
            List<String> prefixSteps = prec;
            Context v2 = v.getContext();
            // This one layout is used both for the closed spinner and for its dropdown rows, since
            // no separate dropdown resource is set.
            ArrayAdapter<String> a = new ArrayAdapter<>(v2, android.R.layout.simple_spinner_dropdown_item, prefixSteps);
            unitSpinner.setAdapter(a);
            b.setView(v);
            b.setPositiveButton("OK", new DialogClickListener(this, 2));
            b.setNegativeButton("Cancel", new DialogCancelListener(16));
            b.setTitle(title);
            dialog = b.create();
        }
        // dialog stays null only without an attached activity, which throws here.
        if (dialog == null) {
            throw new IllegalStateException("Activity cannot be null");
        }
        return dialog;
    }

    public abstract void onValueSelected(float value);
}
