package app.config;

import androidx.annotation.NonNull;

/**
 * Authorization type for station mode (config item 11), with the same codes and labels as
 * WifiAuthMode. toString returns the label.
 */
public enum StaAuthMode {
    OPEN(1, "Open"),
    WPA(2, "WPA"),
    WPA2(3, "WPA2"),
    WPA2MIXED(4, "WPA2/WPA Mixed");

    public final String label;
    public final int value;
    StaAuthMode(final int value, final @NonNull String label) {
        this.label = label;
        this.value = value;
    }

    @NonNull
    @Override
    public final String toString() {
        return this.label;
    }
}
