/*
 * Routes session events to the activity on the main thread, choosing behaviour by kind. Kind 0
 * expects a ConnectionState and reacts only to state 0, posting ScopeTask action 6, which reaches
 * ScopeTask's default branch and refreshes the wave views. Any other kind expects a String and
 * passes the state on as the ScopeDelayedTask mode.
 */
package app.listeners;


import app.device.SharedHelper;
import app.util.Check;
import app.scope.ConnectionState;
import app.session.EventListener;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class ScopeCallback implements EventListener {
    public final int kind;
    public final ScopeActivity activity;

    public ScopeCallback(ScopeActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onEvent(int state, Object t) {
        switch (kind) {
            case 0: {
                ConnectionState params = (ConnectionState) t;
                Check.checkParameterIsNotNull(params, "t");
                if (state == 0) {
                    SharedHelper.runOnMainThread(new ScopeTask(activity, 6));
                    return;
                }
                return;
            }
            default: {
                String message = (String) t;
                Check.checkParameterIsNotNull(message, "t");
                SharedHelper.runOnMainThread(new ScopeDelayedTask(state, activity, message));
                return;
            }
        }
    }
}
