/*
 * Dialog fragment that sets the spectrum stop frequency. The value is checked against the current
 * start, then posted as a mode 1 ChannelSettingAction, which sets the range maximum and refreshes.
 */
package app.diagnostics;

import android.app.Activity;
import android.app.Application;

import app.data.ScoppyHelper;
import app.device.SharedHelper;
import app.dialog.PrefixValueDialogFragment;
import app.scope.ScopeController;
import app.session.ToastHelper;

public final class StopAction extends PrefixValueDialogFragment {
    public static final int defaultId = 0;

    @Override
    public final void onValueSelected(float f) {
        Activity activity = getActivity();
        // A fragment with no activity does nothing with the value.
        if (activity != null) {
            ScoppyHelper helper = ScopeController.companion;
            Application application = activity.getApplication();
            ScopeController scoppy = helper.getScoppy(ScoppyHelper.createScopeViewModel(application));
            // Exact float equality: with start at 1000, entering 1000 gives the toast, while
            // 1000.1 is posted.
            if (f == scoppy.renderer.getRangeMin()) {
                ToastHelper.show(requireActivity(), "Start and Stop cannot be the same");
            } else {
                SharedHelper.postSafely(new ChannelSettingAction(scoppy, f, 1));
            }
        }
    }
}
