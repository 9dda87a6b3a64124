/*
 * Dialog fragment that takes a span entered by the user, rejects zero with a toast, and otherwise
 * posts a mode 1 ScopeSettingAction that resizes the range around the current centre.
 */
package app.diagnostics;

import android.app.Application;

import androidx.fragment.app.FragmentActivity;
import app.data.ScoppyHelper;
import app.device.SharedHelper;
import app.dialog.PrefixValueDialogFragment;
import app.scope.ScopeController;
import app.session.ToastHelper;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class SpanAction extends PrefixValueDialogFragment {
    public static final int defaultId = 0;

    @Override
    public final void onValueSelected(float f) {
        // Only exactly 0 is rejected; a zero span would make start equal stop.
        if (f == ((float) 0)) {
            ToastHelper.show(requireActivity(), "Span cannot be zero");
            return;
        }
        FragmentActivity myActivity = getActivity();
        // A host that is not a ScopeActivity drops the value; this check also keeps the later cast
        // valid.
        if (myActivity instanceof ScopeActivity) {
            ScoppyHelper helper = ScopeController.companion;
            Application application = ((ScopeActivity) myActivity).getApplication();
            helper.getScoppy(ScoppyHelper.createScopeViewModel(application));
            SharedHelper.postSafely(new ScopeSettingAction(myActivity, f, 1));
        }
    }
}
