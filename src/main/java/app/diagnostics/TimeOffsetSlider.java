/*
 * Turns the entered value into a long by multiplying by 1000 and rounding, then posts it as
 * LongValueTask kind 0 for the hosting ScopeActivity. For example, 1.5 becomes 1500.
 */
package app.diagnostics;

import androidx.fragment.app.FragmentActivity;

import app.device.SharedHelper;
import app.dialog.NumberValueDialogFragment;


import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class TimeOffsetSlider extends NumberValueDialogFragment {
    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
    }

    @Override
    public final void onValueSelected(float value) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ScopeActivity) {
            double scaled = value * 1000;
            // Math.round maps NaN to 0, so this check stops a NaN entry from silently posting a
            // zero offset.
            if (Double.isNaN(scaled)) {
                throw new IllegalArgumentException("Cannot round NaN value.");
            }
            long round = Math.round(scaled);
            SharedHelper.postSafely(new LongValueTask(0, round, activity));
        }
    }
}
