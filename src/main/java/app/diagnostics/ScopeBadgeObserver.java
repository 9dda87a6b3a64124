package app.diagnostics;

import core.Observer;
import scope.Scoppy;
import widgets.Refreshable;

public final class ScopeBadgeObserver implements Observer {
    public final int kind;
    public final ScopeBadge badge;

    public ScopeBadgeObserver(ScopeBadge badge, int kind) {
        this.kind = kind;
        this.badge = badge;
    }

    // Kind 0 observes the input state, the other kinds observe the scope.
    @Override
    public final void onChanged(Object value) {
        switch (kind) {
            case 0:
                badge.refresh();
                return;
            case 1:
                // For every kind other than 0 the value must be a Scoppy, or this cast throws.
                // onScoppyChanged ignores the argument.
                onScoppyChanged((Scoppy) value);
                return;
            default:
                onScoppyChanged((Scoppy) value);
                return;
        }
    }

    public final void onScoppyChanged(Scoppy scoppy) {
        int kind = this.kind;
        Refreshable target = this.badge;
        // Kinds 1 and up both just refresh the badge.
        switch (kind) {
            case 1:
                target.refresh();
                return;
            default:
                target.refresh();
                return;
        }
    }
}
