/*
 * Value holder for the settings that shape text layout: a TextPaint, a direction heuristic, a
 * break strategy and a hyphenation frequency. It is built from those parts or read back from
 * PrecomputedText.Params. equals and hashCode look inside the paint at its layout attributes
 * instead of its identity, so two params with distinct but equivalent paints compare equal. The
 * API-level branches use the locale list on API 24 and up and the single locale below that.
 */
package app.text;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import androidx.core.util.ObjectsCompat;

public final class TextLayoutParams {
    public final int breakStrategy;
    public final int hyphenationFrequency;
    public final TextPaint paint;
    public final TextDirectionHeuristic textDirection;

    /**
     * The paint is stored by reference, so later changes to that TextPaint change what equals,
     * hashCode and toString report.
     */
    public TextLayoutParams(TextPaint paint, TextDirectionHeuristic textDir, int breakStrategy, int hyphenationFrequency) {
        if (Build.VERSION.SDK_INT >= 29) {
            new PrecomputedText.Params.Builder(paint).setBreakStrategy(breakStrategy).setHyphenationFrequency(hyphenationFrequency).setTextDirection(textDir).build();
        }
        this.paint = paint;
        this.textDirection = textDir;
        this.breakStrategy = breakStrategy;
        this.hyphenationFrequency = hyphenationFrequency;
    }

    public TextLayoutParams(PrecomputedText.Params params) {
        this.paint = params.getTextPaint();
        this.textDirection = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TextLayoutParams)) {
            return false;
        }
        TextLayoutParams other = (TextLayoutParams) o;
        int i = Build.VERSION.SDK_INT;
        // Compares break strategy, hyphenation, size, scale, skew, letter spacing, font features,
        // flags, locales and typeface; TextUtils.equals and the typeface branch accept null on
        // both sides. Example: two paints of size 14f with equal other values and no typeface give
        // true here.
        boolean sameWithoutDirection = this.breakStrategy == other.breakStrategy && this.hyphenationFrequency == other.hyphenationFrequency && this.paint.getTextSize() == other.paint.getTextSize() && this.paint.getTextScaleX() == other.paint.getTextScaleX() && this.paint.getTextSkewX() == other.paint.getTextSkewX() && this.paint.getLetterSpacing() == other.paint.getLetterSpacing() && TextUtils.equals(this.paint.getFontFeatureSettings(), other.paint.getFontFeatureSettings()) && this.paint.getFlags() == other.paint.getFlags() && (i >= 24 ? this.paint.getTextLocales().equals(other.paint.getTextLocales()) : this.paint.getTextLocale().equals(other.paint.getTextLocale())) && (this.paint.getTypeface() == null ? other.paint.getTypeface() == null : this.paint.getTypeface().equals(other.paint.getTypeface()));
        if (!sameWithoutDirection) {
            return false;
        }
        // Direction is compared by reference, so two heuristics match only when they are the same
        // object, such as the same TextDirectionHeuristics constant.
        return this.textDirection == other.textDirection;
    }

    @Override
    public final int hashCode() {
        int i = Build.VERSION.SDK_INT;
        TextDirectionHeuristic textDir = this.textDirection;
        // Hashes the paint's size, scale, skew, letter spacing, flags, locale list or locale,
        // typeface and elegant-height flag, together with direction, break strategy and
        // hyphenation, using the same API branch as equals.
        if (i >= 24) {
            return ObjectsCompat.hash(Float.valueOf(this.paint.getTextSize()), Float.valueOf(this.paint.getTextScaleX()), Float.valueOf(this.paint.getTextSkewX()), Float.valueOf(this.paint.getLetterSpacing()), Integer.valueOf(this.paint.getFlags()), this.paint.getTextLocales(), this.paint.getTypeface(), Boolean.valueOf(this.paint.isElegantTextHeight()), textDir, Integer.valueOf(this.breakStrategy), Integer.valueOf(this.hyphenationFrequency));
        }
        return ObjectsCompat.hash(Float.valueOf(this.paint.getTextSize()), Float.valueOf(this.paint.getTextScaleX()), Float.valueOf(this.paint.getTextSkewX()), Float.valueOf(this.paint.getLetterSpacing()), Integer.valueOf(this.paint.getFlags()), this.paint.getTextLocale(), this.paint.getTypeface(), Boolean.valueOf(this.paint.isElegantTextHeight()), textDir, Integer.valueOf(this.breakStrategy), Integer.valueOf(this.hyphenationFrequency));
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("{");
        builder.append("textSize=" + this.paint.getTextSize());
        builder.append(", textScaleX=" + this.paint.getTextScaleX());
        builder.append(", textSkewX=" + this.paint.getTextSkewX());
        int i = Build.VERSION.SDK_INT;
        builder.append(", letterSpacing=" + this.paint.getLetterSpacing());
        builder.append(", elegantTextHeight=" + this.paint.isElegantTextHeight());
        builder.append(i >= 24 ? ", textLocale=" + this.paint.getTextLocales() : ", textLocale=" + this.paint.getTextLocale());
        builder.append(", typeface=" + this.paint.getTypeface());
        // Font variation settings are printed only on API 26 and up.
        if (i >= 26) {
            builder.append(", variationSettings=" + this.paint.getFontVariationSettings());
        }
        builder.append(", textDir=" + this.textDirection);
        builder.append(", breakStrategy=" + this.breakStrategy);
        builder.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        builder.append("}");
        return builder.toString();
    }
}
