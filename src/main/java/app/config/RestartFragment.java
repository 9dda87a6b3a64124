/*
 * On confirm, builds a scope context from the application, calls onIdle on the active mode, and
 * shows a toast asking the user to restart the named board.
 */
package app.config;

import androidx.fragment.app.FragmentActivity;

import app.channel.InputController;
import app.data.ScoppyHelper;
import app.device.DeviceInfo;
import app.dialog.DialogCompanion;
import app.dialog.TextInputDialogFragment;
import app.scope.AndroidLogger;
import app.session.ToastHelper;

public final class RestartFragment extends TextInputDialogFragment {
    public static final DialogCompanion Companion = new DialogCompanion(22, 0);

    @Override
    public final void onConfirm() {
        final FragmentActivity activity = this.requireActivity();
        final AndroidLogger scoppyCtx = ScoppyHelper.createScopeViewModel(activity.getApplication());

        // The toast follows only after onIdle returns, so an exception here skips the message.
        InputController.uiPoster.getCalibration(scoppyCtx).getActiveMode().onIdle();
        ToastHelper.show(activity, "Done. Restart your ".concat(DeviceInfo.lock.getFefConfig(scoppyCtx).getBoardName()));
    }
}
