package androidx.appcompat.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import app.billing.AppContextProvider;
import xyz.zenlenex.scoppy.R;

/**
 * App code, not part of androidx: a listener the shrinker merged and placed in this package. Kind
 * 3 is the frequency spinner of the signal-generator dialog (SignalGenDialogFragment, layout
 * pwm_sig_gen_config): the custom-frequency row shows when "Custom" (value 0) is chosen, and the
 * summary follows the selection.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final View layout;

    public SpinnerSelectionListener(int kind, View layout) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int functionPosition = ((Spinner) this.layout.findViewById(R.id.pwm_sig_gen_func_spinner)).getSelectedItemPosition();
        AppContextProvider.showCustomFrequencyRow(this.layout, AppContextProvider.functionAt(functionPosition), position);
        AppContextProvider.updatePwmSummary(this.layout, functionPosition, position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
