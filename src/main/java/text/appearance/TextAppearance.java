/*
 * Reads a text-appearance style resource into fields and applies it to a TextPaint. It loads a
 * font resource at once when it is cached, and asynchronously otherwise. updateDrawState calls
 * updateMeasureState, which either takes the cached font through loadTypeface or applies a
 * fallback from resolveTypeface and starts fetchFont. fetchFont wraps its callback in
 * StyledFontCallback, and a PaintFontCallback applies the loaded font to the paint again. font and
 * fontLoaded are shared mutable state with no locking: once fontLoaded is true, every later call
 * uses the stored font without requesting it again.
 */
package text.appearance;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.resources.TextAppearanceFontCallback;

import app.attrs.AttrIds;

public final class TextAppearance {
    public final int fontFamilyIndex;
    public final int fontResId;
    public final String fontFamilyName;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    public final int textStyle;
    public ColorStateList textColor;
    public final ColorStateList textColorLink;
    public float textSize;
    public final float shadowDx;
    public final float shadowDy;
    public final float shadowRadius;
    public boolean fontLoaded = false;
    public Typeface font;

    public TextAppearance(Context context, int resId) {
        super();
        // Values are read by position within AttrIds.ATTRS_D, so these indices must stay in step
        // with that array's order.
        TypedArray a = context.obtainStyledAttributes(resId, AttrIds.ATTRS_D);
        textSize = a.getDimension(0, 0f);
        textColor = MaterialResources.getColorStateList(context, a, 3);
        MaterialResources.getColorStateList(context, a, 4);
        MaterialResources.getColorStateList(context, a, 5);
        textStyle = a.getInt(2, 0);
        // The default of 1 makes resolveTypeface fall back to SANS_SERIF.
        fontFamilyIndex = a.getInt(1, 1);
        // Index 12 takes priority, with 10 as the fallback. The same entry gives both values: a
        // resource reference yields a nonzero fontResId, while a plain string yields fontResId 0
        // with only fontFamilyName set.
        int index = 12;
        if (!a.hasValue(index)) {
            index = 10;
        }
        fontResId = a.getResourceId(index, 0);
        fontFamilyName = a.getString(index);
        a.getBoolean(14, false);
        textColorLink = MaterialResources.getColorStateList(context, a, 6);
        shadowDx = a.getFloat(7, 0f);
        shadowDy = a.getFloat(8, 0f);
        shadowRadius = a.getFloat(9, 0f);
        a.recycle();
        // hasLetterSpacing records whether the attribute was present at all, so applyToPaint
        // leaves the paint's letter spacing alone when it was not.
        TypedArray b = context.obtainStyledAttributes(resId, AttrIds.ATTRS_u);
        hasLetterSpacing = b.hasValue(0);
        letterSpacing = b.getFloat(0, 0f);
        b.recycle();
    }

    /**
     * Resolves the typeface right away and, if the font resource is not loaded yet,
     * requests it asynchronously.
     * @param context A {@link Context} that will be used to fetch the font.
     * @param callback A callback that receives the typeface or the failure reason.
     */
    public void fetchFont(Context context, TextAppearanceFontCallback callback) {
        if (isFontAvailable(context)) {
            loadTypeface(context);
        } else {
            resolveTypeface();
        }
        // With no font resource there is nothing to fetch, so the resolved fallback is reported as
        // the final font.
        if (fontResId == 0) {
            fontLoaded = true;
        }
        if (fontLoaded) {
            callback.onFontRetrieved(font, true);
            return;
        }
        try {
            ResourcesCompat.FontCallback wrapped = new StyledFontCallback(this, callback);
            // A restricted context cannot load the resource. Failure is reported through the
            // wrapped callback's asynchronous path with reason -4.
            if (context.isRestricted()) {
                wrapped.callbackFailAsync(-4, null);
            } else {
                ResourcesCompat.getFont(context, fontResId, wrapped, null);
            }
        } catch (Resources.NotFoundException e) {
            fontLoaded = true;
            callback.onFontRetrievalFailed(1);
        } catch (Exception e) {
            Log.d("TextAppearance", "Error loading font " + this.fontFamilyName, e);
            fontLoaded = true;
            callback.onFontRetrievalFailed(-3);
        }
    }

    public void updateDrawState(Context context, TextPaint tp, TextAppearanceFontCallback appContextProvider) {
        updateMeasureState(context, tp, appContextProvider);
        // The color is picked for the paint's drawableState, falling back to the list's default
        // color.
        tp.setColor(textColor != null
                ? textColor.getColorForState(tp.drawableState, textColor.getDefaultColor())
                : -0x1000000
        );
        // The link color list doubles as the shadow color, and without it the shadow is
        // transparent.
        int shadowColor = textColorLink != null
                ? textColorLink.getColorForState(tp.drawableState, textColorLink.getDefaultColor())
                : Color.TRANSPARENT;
        tp.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    public void updateMeasureState(Context context, TextPaint p, TextAppearanceFontCallback appContextProvider) {
        boolean fontAvailable = isFontAvailable(context);
        Typeface typeface;
        // A cached font is applied synchronously. Otherwise a fallback is applied now, and
        // PaintFontCallback applies the real font to the paint again when fetchFont finishes.
        if (fontAvailable) {
            typeface = loadTypeface(context);
            applyToPaint(context, p, typeface);
        } else {
            resolveTypeface();
            typeface = this.font;
            applyToPaint(context, p, typeface);
            fetchFont(context, new PaintFontCallback(this, context, p, appContextProvider));
        }
    }

    public void applyToPaint(Context ctx, TextPaint paint, Typeface tf) {
        Configuration cfg = ctx.getResources().getConfiguration();
        Typeface adjusted = adjustTypeface(cfg, tf);
        if (adjusted != null) {
            tf = adjusted;
        }
        paint.setTypeface(tf);
        // Style bits requested but missing from the typeface are faked on the paint
        int fakeStyle = ~tf.getStyle() & textStyle;
        // For example, textStyle BOLD_ITALIC (3) on a typeface whose style is BOLD (1) gives ~1 &
        // 3 = 2. Only italic is faked, with a skew of -0.25, and bold is not forced.
        paint.setFakeBoldText((fakeStyle & Typeface.BOLD) != Typeface.NORMAL);
        paint.setTextSkewX((fakeStyle & Typeface.ITALIC) != 0 ? -0.25f : 0f);
        paint.setTextSize(textSize);
        if (hasLetterSpacing) {
            paint.setLetterSpacing(letterSpacing);
        }
    }

    /**
     * The typeface with the system's font weight adjustment (API 31+, the user's bold-text
     * setting) added to its weight, or null when there is no adjustment to make.
     */
    private static Typeface adjustTypeface(Configuration cfg, Typeface tf) {
        if (Build.VERSION.SDK_INT >= 31 && cfg.fontWeightAdjustment != Configuration.FONT_WEIGHT_ADJUSTMENT_UNDEFINED
                && cfg.fontWeightAdjustment != 0 && tf != null) {
            // The result is clamped to 1..1000. Weight 400 with adjustment 300 gives 700, and 900
            // with 300 clamps to 1000.
            int weight = Math.min(Math.max(tf.getWeight() + cfg.fontWeightAdjustment, 1), 1000);
            return Typeface.create(tf, weight, tf.isItalic());
        }
        return null;
    }

    /**
     * Tries a synchronous ResourcesCompat.getFont and restyles the result with textStyle.
     * resolveTypeface then fills in a fallback if font is still null. fontLoaded is set even when
     * loading failed, so this never retries.
     */
    public Typeface loadTypeface(Context context) {
        if (fontLoaded) {
            return font;
        }
        if (!context.isRestricted()) {
            try {
                font = ResourcesCompat.getFont(context, fontResId);
                Typeface tf = font;
                if (tf != null) {
                    font = Typeface.create(tf, textStyle);
                }
            } catch (UnsupportedOperationException ignored) {
            } catch (Resources.NotFoundException ignored) {
            } catch (Exception e) {
                Log.d("TextAppearance", "Error loading font " + fontFamilyName, e);
            }
        }
        resolveTypeface();
        fontLoaded = true;
        return font;
    }

    public void resolveTypeface() {
        int ff;
        // An existing font is kept as it is. Otherwise the family name is tried first, and the
        // fontFamilyIndex fallback follows.
        if (font == null) {
            String fontFamilyName = this.fontFamilyName;
            if (fontFamilyName != null) {
                font = Typeface.create(fontFamilyName, textStyle);
            }
        }
        if (font == null) {
            ff = fontFamilyIndex;
            // 1 gives sans serif, 2 serif and 3 monospace. Any other value, including 0, gives
            // Typeface.DEFAULT, and each is restyled with textStyle.
            switch (ff) {
                case 1: font = Typeface.SANS_SERIF; break;
                case 2: font = Typeface.SERIF; break;
                case 3: font = Typeface.MONOSPACE; break;
                default: font = Typeface.DEFAULT; break;
            }
            font = Typeface.create(font, textStyle);
        }
    }

    /**
     * Checks only ResourcesCompat's cache and never starts a load. It is false when fontResId is 0
     * or the context is restricted.
     */
    public boolean isFontAvailable(Context ctx) {
        Typeface typeface = null;
        if (fontResId != 0) {
            if (!ctx.isRestricted()) {
                typeface = ResourcesCompat.getCachedFont(ctx, fontResId);
            }
        }
        return typeface != null;
    }
}
