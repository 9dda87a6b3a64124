package app.diagnostics;

import app.scope.ScopeController;
import app.session.ResultListener;

public final class ScopeBadgeObserver implements ResultListener {
    public final int kind;
    public final InputTypeBadge badge;

    public ScopeBadgeObserver(InputTypeBadge badge, int kind) {
        this.kind = kind;
        this.badge = badge;
    }

    // Kind 0 observes the input state, the other kinds observe the scope.
    @Override
    public final void onResult(Object value) {
        switch (kind) {
            case 0:
                badge.scheduleUpdate();
                return;
            case 1:
                // For every kind other than 0 the value must be a ScopeController, or this cast throws.
                // onScoppyChanged ignores the argument.
                onScoppyChanged((ScopeController) value);
                return;
            default:
                onScoppyChanged((ScopeController) value);
                return;
        }
    }

    public final void onScoppyChanged(ScopeController scoppy) {
        int kind = this.kind;
        InputTypeBadge target = this.badge;
        // Kinds 1 and up both just refresh the badge.
        switch (kind) {
            case 1:
                target.scheduleUpdate();
                return;
            default:
                target.scheduleUpdate();
                return;
        }
    }
}
