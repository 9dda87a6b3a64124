package text.appearance;

import android.graphics.Typeface;

import app.billing.AppContextProvider;

public final class StyledFontCallback extends AppContextProvider {
    public final TextAppearance appearance;
    public final AppContextProvider delegate;

    @Override
    public void onTypefaceLoaded(Typeface typeface) {
        TextAppearance activity = appearance;
        // The delegate gets the typeface with textStyle applied, not the raw one.
        activity.font = Typeface.create(typeface, activity.textStyle);
        TextAppearance fragment = appearance;
        fragment.fontLoaded = true;
        delegate.onFontRetrieved(fragment.font, false);
    }

    @Override
    public void onFontRequestFailed(int p1) {
        // Marked loaded on failure too, so a later fetchFont answers at once instead of requesting
        // again.
        appearance.fontLoaded = true;
        delegate.onFontRequestFailed(p1);
    }

    public StyledFontCallback(TextAppearance textAppearance, AppContextProvider ctxProvider) {
        super();
        appearance = textAppearance;
        delegate = ctxProvider;
    }
}
