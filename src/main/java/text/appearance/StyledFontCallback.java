/*
 * Connects ResourcesCompat's font callback to a TextAppearanceFontCallback for
 * TextAppearance.fetchFont. On success it stores the typeface, restyled with the appearance's
 * textStyle, and marks the appearance as loaded before forwarding. On failure it only marks it as
 * loaded, so later loadTypeface and fetchFont calls stop requesting and return the fallback
 * already resolved.
 */
package text.appearance;

import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class StyledFontCallback extends ResourcesCompat.FontCallback {
    public final TextAppearance appearance;
    public final TextAppearanceFontCallback delegate;

    @Override
    public void onFontRetrieved(Typeface typeface) {
        TextAppearance activity = appearance;
        activity.font = Typeface.create(typeface, activity.textStyle);
        TextAppearance fragment = appearance;
        fragment.fontLoaded = true;
        // Forwards the restyled font, not the raw one. fromCache is false because this path
        // follows a ResourcesCompat.getFont request rather than an immediate result.
        delegate.onFontRetrieved(fragment.font, false);
    }

    @Override
    public void onFontRetrievalFailed(int p1) {
        appearance.fontLoaded = true;
        delegate.onFontRetrievalFailed(p1);
    }

    public StyledFontCallback(TextAppearance textAppearance, TextAppearanceFontCallback ctxProvider) {
        super();
        appearance = textAppearance;
        delegate = ctxProvider;
    }
}
