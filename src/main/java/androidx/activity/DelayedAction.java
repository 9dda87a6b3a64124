package androidx.activity;

import app.scope.ScopeBase;
import app.scope.ScopeController;

/**
 * App code, not part of androidx: a Runnable the shrinker merged and placed in this package. Kind
 * 15 (TriggerDialogClickListener, 500 ms after the RP2040 max sample rate was saved under
 * "rp2040msr") applies the new rate: event 13 makes the device input send its full status again,
 * and that status carries the stored max sample rate (MessageHandler, message 1).
 */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ScopeController scope = ScopeController.companion.getScoppy((ScopeBase) this.target);
        scope.messageQueue.post(13, scope);
    }
}
