/*
 * Puts an asynchronously fetched typeface onto a TextPaint through TextAppearance.applyToPaint,
 * then passes the result on to a wrapped callback. A failure is forwarded unchanged and leaves the
 * paint as it was. TextAppearance.updateMeasureState creates this callback when the font resource
 * is not cached yet.
 */
package text.appearance;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class PaintFontCallback extends TextAppearanceFontCallback {
    public final TextAppearance appearance;
    public final Context context;
    public final TextPaint paint;
    public final TextAppearanceFontCallback delegate;

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromCache) {
        // The paint is updated first, so when the delegate hears of the font the paint already
        // uses it.
        appearance.applyToPaint(context, paint, typeface);
        delegate.onFontRetrieved(typeface, fromCache);
    }

    @Override
    public void onFontRetrievalFailed(int p1) {
        delegate.onFontRetrievalFailed(p1);
    }

    public PaintFontCallback(TextAppearance ta, Context ctx, TextPaint paint, TextAppearanceFontCallback ctxProvider) {
        super();
        appearance = ta;
        context = ctx;
        this.paint = paint;
        delegate = ctxProvider;
    }
}
