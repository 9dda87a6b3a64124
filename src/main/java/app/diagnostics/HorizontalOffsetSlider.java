/*
 * When hosted by ScopeActivity, posts the entered value as a ScopeSettingAction of kind 2; with
 * any other host, or once detached, nothing is posted.
 */
package app.diagnostics;

import androidx.fragment.app.FragmentActivity;

import app.device.SharedHelper;
import app.dialog.NumberValueDialogFragment;


import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class HorizontalOffsetSlider extends NumberValueDialogFragment {
    @Override
    public final void onValueSelected(float value) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ScopeActivity) {
            SharedHelper.postSafely(new ScopeSettingAction(activity, value, 2));
        }
    }
}
