package app.diagnostics;

import app.session.EventListener;

/**
 * Refreshes the trigger badge. Kind 0 listens to the trigger channel (its scale and range give the
 * level text), kind 1 to the controller's messageQueue (the trigger position in percent).
 */
public final class ChannelListener implements EventListener {
    public final TriggerBadge badge;
    public final int kind;

    public ChannelListener(TriggerBadge badge, int kind) {
        this.badge = badge;
        this.kind = kind;
    }

    @Override
    public final void onEvent(int flags, Object source) {
        // Both kinds refresh the whole badge; scheduleUpdate moves the work to the main thread.
        badge.scheduleUpdate();
    }
}
