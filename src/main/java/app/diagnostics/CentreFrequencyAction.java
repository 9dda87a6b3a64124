/*
 * Dialog fragment that takes a centre frequency typed by the user and posts a mode 0
 * ScopeSettingAction, which moves the spectrum centre to that value.
 */
package app.diagnostics;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import app.data.ScoppyHelper;
import app.device.SharedHelper;
import app.dialog.PrefixValueDialogFragment;
import app.scope.ScopeController;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class CentreFrequencyAction extends PrefixValueDialogFragment {
    public static final int defaultId = 0;

    @Override
    public final void onValueSelected(float f) {
        FragmentActivity myActivity = getActivity();
        // Only a ScopeActivity host is acted on, and the value is dropped for any other host; this
        // check is also what makes the ScopeActivity cast inside ScopeSettingAction succeed.
        if (myActivity instanceof ScopeActivity) {
            ScoppyHelper helper = ScopeController.companion;
            Application application = ((ScopeActivity) myActivity).getApplication();
            helper.getScoppy(ScoppyHelper.createScopeViewModel(application));
            SharedHelper.postSafely(new ScopeSettingAction(myActivity, f, 0));
        }
    }
}
