/*
 * Describes a probe's scaling as a ProbeRatio preset or, for CUSTOM, a free custom value. It turns
 * that choice into a multiplier, a display label and settings saved under keys built from a
 * channel index.
 */
package app.channel;

import app.scope.Settings;
import app.scope.SettingsStore;


public final class ProbeScale {

    public float customValue;
    public ProbeRatio unit;

    public ProbeScale(ProbeRatio unit, float customValue) {
        this.unit = unit;
        this.customValue = customValue;
    }

    public final float getMultiplier() {
        // Example: CUSTOM with a NaN or infinite customValue yields 1.0, so a bad entry never
        // scales readings by a non-finite factor.
        float multiplier = this.unit == ProbeRatio.CUSTOM ? this.customValue : this.unit.multiplier;

        boolean isValid = !(Float.isInfinite(multiplier) || Float.isNaN(multiplier));
        return isValid ? multiplier : 1.0F;
    }

    public final String getLabel(boolean skipDefault) {
        // A CUSTOM value of 2.5 gives "2.5X"; with skipDefault set, X1 gives an empty label so the
        // default ratio is not shown.
        if (this.unit == ProbeRatio.CUSTOM) {
            return this.customValue + "X";
        }
        return skipDefault && this.unit == ProbeRatio.X1 ? "" : this.unit.label;
    }

    public final synchronized ProbeRatio getUnit() {
        return this.unit;
    }

    public final void saveSettings(Settings settings, int index) {
        long unitId = this.unit.code;
        ((SettingsStore)settings).prefs.putLong(unitId, SettingsStore.buildDefaultKey("prbatid", index));
        // Non-finite custom values are not saved, which leaves any value already stored under that
        // key.
        boolean isValid = !(Float.isInfinite(this.customValue) || Float.isNaN(this.customValue));
        if (isValid) {
            ((SettingsStore)settings).prefs.putFloat(SettingsStore.buildDefaultKey("prbatval", index), this.customValue);
        }
    }
}
