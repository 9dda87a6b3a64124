/*
 * Badge that shows the spectrum's vertical scale, per-division value and level, each labelled with
 * a unit name from SpectrumSettings.UNIT_NAMES indexed by the renderer's scale type. update reads
 * both values from the renderer; tapping the badge does nothing.
 */
package app.diagnostics;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import app.device.ParamValidator;
import app.device.SharedHelper;
import app.scope.ScopeController;
import app.spectrum.SpectrumSettings;

import xyz.zenlenex.scoppy.R;

public final class VertBadge extends HorizontalBadge {
    public final ScopeController scoppy;

    public VertBadge(FragmentActivity activity, ScopeController scoppy) {
        super(activity, scoppy, R.id.fft_vert_badge, "VERT");
        this.scoppy = scoppy;
    }

    @Override
    public final void update() {
        // Stays "?" when the unit lookup below throws.
        String levelUnit = "?";
        ScopeController scoppy = this.scoppy;
        SpectrumSettings spectrum = scoppy.renderer;
        float perDiv = spectrum.getPerDiv();
        StringBuilder builder = new StringBuilder();
        SpectrumSettings scaleSource = scoppy.renderer;
        int scaleType = scaleSource.scaleType;
        String perDivUnit = "?";
        // An unknown scale type falls back to "?"
        try {
            perDivUnit = SpectrumSettings.UNIT_NAMES[scaleType];
        } catch (Exception e) {
        }
        // The per-division unit label is built from the unit name and "/div"; the last argument is
        // false here and true for the level.
        String perDivText = SharedHelper.formatWithUnit(perDiv, 3, ParamValidator.concat(builder, perDivUnit, "/div"), false);
        float level = spectrum.getLevel();
        int levelScaleType = scaleSource.scaleType;
        try {
            levelUnit = SpectrumSettings.UNIT_NAMES[levelScaleType];
        } catch (Exception e) {
        }
        String levelText = SharedHelper.formatWithUnit(level, 3, levelUnit, true);
        this.contentView.setText(perDivText);
        this.contentView2.setText(levelText);
    }

    /**
     * Intentionally empty, so taps on this badge have no effect.
     */
    @Override
    public final void onBadgeClick(View badgeView) {
    }
}
