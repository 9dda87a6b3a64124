/*
 * Result listener for an input that either restarts or refreshes it when a result arrives. Types 0
 * and 1 cast the result to a `ScopeController` and pass it to `handleScope`. In `handleScope` only
 * type 0 restarts, and type 1 refreshes. Every other type calls `onResume` without looking at the
 * result.
 */
package app.device;

import app.scope.ScopeController;
import app.session.ResultListener;

import java.util.Timer;

public final class ResultCallback implements ResultListener {
    public final int type;
    public final InputBase owner;

    public ResultCallback(final InputBase inputBase, final int n) {
        this.type = n;
        this.owner = inputBase;
    }

    /**
     * Type 0 cancels and drops any pending timer, then starts unless the run mode is 2 (stopped),
     * and stops on 2. Other types only refresh.
     */
    public final void handleScope(ScopeController scopeBase) {
        int type = this.type;
        InputBase owner = this.owner;
        switch (type) {

            case 0:
                Timer timer = owner.timer;
                if (timer != null) {
                    timer.cancel();
                }
                // The timer field is cleared before starting or stopping, so a stale timer cannot
                // fire after the mode has changed.
                owner.timer = null;
                if (scopeBase.getMode() != 2) {
                    owner.onStart(scopeBase);
                } else {
                    owner.onStop(scopeBase);
                    // When stopping, `onRelease` runs after `onStop`.
                    owner.onRelease();
                }
                return;

            default:
                owner.onResume();
                return;
        }
    }

    @Override
    public final void onResult(Object base) {
        switch (type) {
            case 0:
                // Types 0 and 1 cast the result, so a value that is not a `ScopeController` throws
                // `ClassCastException`.
                handleScope((ScopeController) base);
                return;
            case 1:
                handleScope((ScopeController) base);
                return;
            default:
                owner.onResume();
                return;
        }
    }
}
