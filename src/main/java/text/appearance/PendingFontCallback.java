/*
 * When retrieval fails, the request gets the typeface passed to the constructor as a fallback, so
 * a failed fetch still produces a call to apply. Both callbacks check the same flag, so cancelling
 * stops either outcome from reaching the request.
 */
package text.appearance;

import android.graphics.Typeface;

import com.google.android.material.resources.CancelableFontCallback;
import com.google.android.material.resources.TextAppearanceFontCallback;

/**
 * Hands a font result to the request's target and does nothing once cancelled.
 */
public final class PendingFontCallback extends TextAppearanceFontCallback {
    /**
     * Public and writable with no locking. Setting it only blocks results that arrive after it is
     * set.
     */
    public boolean cancelled;
    public final CancelableFontCallback.ApplyFont request;
    /**
     * Fallback handed to the request when onFontRetrievalFailed fires.
     */
    public final Typeface typeface;

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromCache) {
        if (!cancelled) {
            this.request.apply(typeface);
        }
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        if (!cancelled) {
            this.request.apply(this.typeface);
        }
    }

    public PendingFontCallback(CancelableFontCallback.ApplyFont request, Typeface typeface) {
        this.typeface = typeface;
        this.request = request;
    }
}
