/*
 * Listener that InputTypeBadge creates in two instances. Whatever value arrives, both kinds call
 * scheduleUpdate on the badge, so the kind only tells the two instances apart.
 */
package app.diagnostics;

import app.session.ResultListener;

public final class InputBadgeObserver implements ResultListener {
    public final int kind;
    public final InputTypeBadge badge;

    public InputBadgeObserver(InputTypeBadge badge, int kind) {
        this.kind = kind;
        this.badge = badge;
    }

    // Kind 0 observes the input state, any other kind observes the scope.
    @Override
    public final void onResult(Object value) {
        int kind = this.kind;
        InputTypeBadge target = badge;
        switch (kind) {
            case 0:
                target.scheduleUpdate();
                return;
            default:
                target.scheduleUpdate();
                return;
        }
    }
}
