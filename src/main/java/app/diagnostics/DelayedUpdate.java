package app.diagnostics;

import android.graphics.Color;

import app.channel.Channel;

/**
 * Runs on the main thread after TriggerBadge subscribes to a channel: the badge heading takes the
 * trigger channel's colour with black text, as ChannelBadge does for its channel.
 */
public final class DelayedUpdate implements Runnable {
    public final TriggerBadge badge;
    public final Channel channel;
    public final int kind;

    public DelayedUpdate(TriggerBadge badge, Channel channel, int kind) {
        this.badge = badge;
        this.channel = channel;
        this.kind = kind;
    }

    @Override
    public final void run() {
        badge.applyColors(true, channel.colorArgb, Color.BLACK);
    }
}
