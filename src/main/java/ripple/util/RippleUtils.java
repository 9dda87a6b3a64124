/*
 * Color helpers for ripple drawables: fixed state sets for looking up colors, a color pick that
 * boosts alpha, a sanitizer that tolerates null, and a test for an enabled and active state.
 */
package ripple.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

public abstract class RippleUtils {

  public static final int[] STATE_PRESSED;
  public static final int[] STATE_SELECTED_PRESSED;
  public static final int[] STATE_SELECTED;
  public static final int[] STATE_ENABLED_PRESSED;

  public static final String TAG;

  static {
    STATE_PRESSED = new int[] {android.R.attr.state_pressed};
    STATE_SELECTED_PRESSED = new int[] {android.R.attr.state_selected, android.R.attr.state_pressed};
    STATE_SELECTED = new int[] {android.R.attr.state_selected};
    STATE_ENABLED_PRESSED = new int[] {android.R.attr.state_enabled, android.R.attr.state_pressed};
    TAG = RippleUtils.class.getSimpleName();
  }

  public static int getRippleColor(ColorStateList color, int[] stateSet) {
    int baseColor = color != null ? color.getColorForState(stateSet, color.getDefaultColor()) : 0;
    // Doubles alpha up to 255, so 64 becomes 128 and 200 becomes 255; a null list gives color 0,
    // which is fully transparent.
    return ColorUtils.setAlphaComponent(baseColor, Math.min(Color.alpha(baseColor) * 2, 255));
  }

  public static ColorStateList sanitizeColorStateList(ColorStateList color) {
    // Only logs a warning, on API 27 or lower, when the default color is fully transparent but the
    // enabled-and-pressed color is not; the list is returned unchanged.
    if (Build.VERSION.SDK_INT <= 27
        && color != null
        && Color.alpha(color.getDefaultColor()) == 0
        && Color.alpha(color.getColorForState(STATE_ENABLED_PRESSED, 0)) != 0) {
      Log.w(TAG, "Use a non-transparent color for the default color as it will be used to finish ripple animations.");
    }
    // null becomes a list whose every state maps to color 0.
    return color != null ? color : ColorStateList.valueOf(0);
  }

  /**
   * Returns true only when stateSet holds state_enabled and at least one of focused, pressed or
   * hovered, so pressed without enabled gives false.
   */
  public static boolean isEnabledAndActive(int[] stateSet) {
    boolean hasActiveState = false;
    boolean hasEnabledState = false;
    for (int state : stateSet) {
      if (state == android.R.attr.state_enabled) {
        hasEnabledState = true;
      } else if (state == android.R.attr.state_focused
          || state == android.R.attr.state_pressed
          || state == android.R.attr.state_hovered) {
        hasActiveState = true;
      }
    }
    return hasEnabledState && hasActiveState;
  }
}
