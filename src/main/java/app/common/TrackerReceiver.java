package app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.constraints.BroadcastReceiverTracker;

/**
 * Broadcast receiver of a tracker, chosen by kind; kind 1 hands each received intent to its
 * BroadcastReceiverTracker.
 */
public final class TrackerReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public TrackerReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            ((BroadcastReceiverTracker) this.target).handleIntent(intent);
        }
    }
}
