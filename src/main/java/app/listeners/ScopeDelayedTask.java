/*
 * Shows a message and, depending on mode, closes the activity later. Mode 0 shows a toast, 1 shows
 * an alert, 2 shows an alert and then schedules the close, 3 only schedules the close, and any
 * other mode does nothing.
 */
package app.listeners;

import util.BackgroundExecutor;
import app.util.Check;
import app.session.ToastHelper;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class ScopeDelayedTask implements Runnable {
    public final int mode;
    public final ScopeActivity activity;
    public final String message;

    public ScopeDelayedTask(int flag, ScopeActivity activity, String message) {
        mode = flag;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        ScopeActivity activity = this.activity;
        Check.checkParameterIsNotNull(activity, "this$0");
        String message = this.message;
        Check.checkParameterIsNotNull(message, "$t");
        switch (mode) {
            case 0:
                ToastHelper.show(activity, message);
                return;
            case 1:
                Check.showAlert(activity, null, message, null);
                return;
            case 2:
                Check.showAlert(activity, null, message, null);
                // falls through: also close the activity after a delay
            case 3:
                // ScopeTask action 3 calls finishAndRemoveTask. It is posted on
                // BackgroundExecutor.handler with a delay of 5000, so in mode 2 the alert is shown
                // before the activity goes.
                ScopeTask finishTask = new ScopeTask(activity, 3);
                long delay = 5000L;
                BackgroundExecutor.handler.postDelayed(finishTask, delay);
                return;
            default:
                return;
        }
    }
}
