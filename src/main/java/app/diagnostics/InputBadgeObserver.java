package app.diagnostics;

import core.Observer;
import widgets.Refreshable;

public final class InputBadgeObserver implements Observer {
    public final int kind;
    public final InputTypeBadge badge;

    public InputBadgeObserver(InputTypeBadge badge, int kind) {
        this.kind = kind;
        this.badge = badge;
    }

    // Kind 0 observes the input state, any other kind observes the scope.
    @Override
    public final void onChanged(Object value) {
        int kind = this.kind;
        Refreshable target = badge;
        // Both kinds refresh the badge the same way, and the value passed in is never read.
        switch (kind) {
            case 0:
                target.refresh();
                return;
            default:
                target.refresh();
                return;
        }
    }
}
