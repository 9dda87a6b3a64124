package app.diagnostics;

import androidx.fragment.app.FragmentActivity;

import app.device.SharedHelper;
import app.dialog.NumberValueDialogFragment;
import app.scope.ScopeController;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

/**
 * The "Trig. Level (Volts)" dialog. The typed value becomes the trigger level through
 * ChannelSettingAction mode 2.
 */
public final class ScaleHandler extends NumberValueDialogFragment {
    // Read by TrigLevelSliderPopup before it builds the dialog.
    public static final int defaultTab = 0;

    @Override
    public final void onValueSelected(float value) {
        FragmentActivity activity = getActivity();
        // A null or non-ScopeActivity activity, or one without a controller, drops the value.
        if (activity instanceof ScopeActivity) {
            ScopeController scoppy = ((ScopeActivity) activity).scoppy;
            if (scoppy != null) {
                SharedHelper.postSafely(new ChannelSettingAction(scoppy, value, 2));
            }
        }
    }
}
