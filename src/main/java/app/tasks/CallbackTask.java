/*
 * Defers one call as a Runnable. run reads the kind that the chosen constructor fixed and casts
 * payload to match it, so for instances built here the kind and the payload type always agree.
 */
package app.tasks;

import androidx.core.content.res.ResourcesCompat;

import app.diagnostics.ChannelOverlay;

import app.util.Check;

/**
 * Posts a single int to either a font callback (kind 0) or a ChannelOverlay (kind 1). The
 * constructor's parameter order picks the kind.
 */
public final class CallbackTask implements Runnable {
    public final int kind;
    public final int value;
    public final Object payload;

    public CallbackTask(int value, ChannelOverlay payload) {
        this.kind = 1;
        this.value = value;
        this.payload = payload;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int value = this.value;
        Object payload = this.payload;
        switch (kind) {
            case 0:
                ((ResourcesCompat.FontCallback) payload).onFontRetrievalFailed(value);
                return;
            // Every kind other than 0 lands here, and the constructors only ever set 1.
            default:
                ChannelOverlay overlay = (ChannelOverlay) payload;
                Check.checkNotNullParameter(overlay, "this$0");
                // Only value 6 reloads the overlay's settings before its visibility is refreshed;
                // any other value just refreshes visibility.
                if (value == 6) {
                    overlay.loadSettings();
                }
                overlay.updateVisibility();
                return;
        }
    }

    public CallbackTask(ResourcesCompat.FontCallback payload, int value) {
        this.kind = 0;
        this.payload = payload;
        this.value = value;
    }
}
