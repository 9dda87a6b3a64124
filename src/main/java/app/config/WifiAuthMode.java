/*
 * Wi-Fi authentication modes, each pairing a numeric value from 1 to 4 with a display label that
 * toString returns.
 */
package app.config;

import androidx.annotation.NonNull;

public enum WifiAuthMode {
    OPEN(1, "Open"),
    WPA(2, "WPA"),
    WPA2(3, "WPA2"),
    WPA2MIXED(4, "WPA2/WPA Mixed");

    public final String label;
    public final int value;
    WifiAuthMode(final int value, final @NonNull String label) {
        this.label = label;
        this.value = value;
    }

    @NonNull
    @Override
    public final String toString() {
        return this.label;
    }
}
