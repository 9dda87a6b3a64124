package text.appearance;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import app.billing.AppContextProvider;

public final class PaintFontCallback extends AppContextProvider {
    public final TextAppearance appearance;
    public final Context context;
    public final TextPaint paint;
    public final AppContextProvider delegate;

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromCache) {
        // The paint is updated before the delegate is told, so the delegate sees it already using
        // the new typeface.
        appearance.applyToPaint(context, paint, typeface);
        delegate.onFontRetrieved(typeface, fromCache);
    }

    @Override
    public void onFontRequestFailed(int p1) {
        // The paint keeps the fallback typeface it already has.
        delegate.onFontRequestFailed(p1);
    }

    public PaintFontCallback(TextAppearance ta, Context ctx, TextPaint paint, AppContextProvider ctxProvider) {
        super();
        appearance = ta;
        context = ctx;
        this.paint = paint;
        delegate = ctxProvider;
    }
}
