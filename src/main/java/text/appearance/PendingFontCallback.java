package text.appearance;

import android.graphics.Typeface;

import app.billing.AppContextProvider;

import fft.FftDrawer;

import fonts.FontRequestSink;

/**
 * Hands a font result to the request's target and does nothing once cancelled. finish(false) runs
 * only if the target accepts the typeface.
 */
public final class PendingFontCallback extends AppContextProvider {
    public boolean cancelled;
    public final FftDrawer request;
    public final Typeface typeface;

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromCache) {
        if (!cancelled) {
            FontRequestSink target = (FontRequestSink)this.request.target;
            if (target.accepts(typeface)) {
                target.finish(false);
            }
        }
    }

    @Override
    public void onFontRequestFailed(int reason) {
        if (!cancelled) {
            FontRequestSink target = (FontRequestSink)this.request.target;
            // On failure, the typeface given at construction is offered instead.
            if (target.accepts(this.typeface)) {
                target.finish(false);
            }
        }
    }

    public PendingFontCallback(FftDrawer request, Typeface typeface) {
        this.typeface = typeface;
        this.request = request;
    }
}
