/*
 * When hosted by ScopeActivity, looks up the ScopeController for the application's view model and
 * posts a PositionTask with the entered value. Any other host, or a detached dialog, posts
 * nothing.
 */
package app.diagnostics;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import app.device.SharedHelper;
import app.dialog.NumberValueDialogFragment;
import app.data.ScoppyHelper;
import app.scope.ScopeController;


import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class PositionSlider extends NumberValueDialogFragment {
    public static final int INITIAL_VALUE;

    static {
        INITIAL_VALUE = 0;
    }

    @Override
    public final void onValueSelected(float value) {
        FragmentActivity activity = getActivity();
        if (activity instanceof ScopeActivity) {
            ScoppyHelper provider = ScopeController.companion;
            Application application = ((ScopeActivity) activity).getApplication();
            // The controller resolved here supplies the point count, while the task writes the
            // result to the activity's own scoppy field when it runs.
            ScopeController scoppy = provider.getScoppy(ScoppyHelper.createScopeViewModel(application));
            SharedHelper.postSafely(new PositionTask(activity, value, scoppy));
        }
    }
}
