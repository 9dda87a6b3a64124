/*
 * Base for a badge made of a heading and a content area inside one clickable view. The constructor
 * looks up the child views, resolves four theme colours once and wires the click and long-click
 * handlers. Subclasses supply onBadgeClick and may override onBadgeLongClick. applyColors repaints
 * the heading and the content background from the cached colours.
 */
package app.diagnostics;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.listeners.ViewClickHandler;
import app.scope.ScopeController;
import androidx.core.content.res.ResourcesCompat;
import app.text.TextCheck;
import app.util.Check;

import xyz.zenlenex.scoppy.R;

/**
 * A clickable horizontal badge with a heading and content.
 */
public abstract class HorizontalBadge extends TextCheck {

    public final View clickableView;
    public final TextView headingView;
    public final View contentBackground;
    public final TextView contentView;
    public final TextView contentView2;
    public final int lightColor;
    public final int darkColor;
    public final int errorColor;
    public final int disabledColor;

    public HorizontalBadge(FragmentActivity activity, ScopeController scoppy, int badgeClickableResId, @Nullable String intialText) {
        super();

        Check.checkParameter(scoppy, "scoppy");

        // Child views are looked up inside the clickable view; only the optional heading-width
        // view is checked for null before use.
        this.clickableView = activity.findViewById(badgeClickableResId);
        this.headingView = clickableView.findViewById(R.id.horz_badge_heading);
        this.contentBackground = clickableView.findViewById(R.id.horz_badge_content_background);
        this.contentView = clickableView.findViewById(R.id.horz_badge_content);
        this.contentView2 = clickableView.findViewById(R.id.horz_badge_content2);
        lightColor = ResourcesCompat.getColor(activity.getResources(), R.color.scoppy_light_background, activity.getTheme());
        darkColor = ResourcesCompat.getColor(activity.getResources(), R.color.scoppy_dark_background, activity.getTheme());
        errorColor = ResourcesCompat.getColor(activity.getResources(), R.color.scoppy_error_background, activity.getTheme());
        disabledColor = ResourcesCompat.getColor(activity.getResources(), R.color.scoppy_disabled_background, activity.getTheme());

        clickableView.setOnClickListener(new ViewClickHandler(3, this));
        // Long clicks reach onBadgeLongClick through LongClickDispatcher kind 1; the default
        // implementation of that method does nothing.
        clickableView.setOnLongClickListener(new LongClickDispatcher(1, this));

        // With a null initial text, the heading keeps the text from its layout. Otherwise the same
        // text is also copied into the heading-width view when the layout has one.
        if (intialText != null) {
            headingView.setText(intialText);

            TextView widthView = clickableView.findViewById(R.id.horz_badge_heading_width);
            if (widthView != null) {
                widthView.setText(intialText);
            }
        }
    }

    public abstract void onBadgeClick(View v);

    public void onBadgeLongClick(View v) {
    }

    /**
     * When enabled, the heading uses the custom colours, falling back to a dark background and
     * light text when they are null, and the content background is light. When disabled, the
     * custom colours are ignored and the content background uses the disabled colour.
     */
    public final void applyColors(boolean enabled, @Nullable Integer customBackgroundColor, @Nullable Integer customTextColor) {
        if (enabled) {
            headingView.setBackgroundColor(customBackgroundColor != null ? customBackgroundColor : darkColor);
            headingView.setTextColor(customTextColor != null ? customTextColor : lightColor);
            contentBackground.setBackgroundColor(lightColor);
        } else {
            headingView.setBackgroundColor(darkColor);
            headingView.setTextColor(lightColor);
            contentBackground.setBackgroundColor(disabledColor);
        }
    }

}
