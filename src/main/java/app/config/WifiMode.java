package app.config;

import androidx.annotation.NonNull;

/**
 * Wi-Fi mode of the board (config item 5): its own access point, or a station on another network.
 * The value is the numeric code, starting at 1 like the sibling enums; toString returns the label.
 */
public enum WifiMode {
    AP(1, "Access Point (AP)"),
    STA(2, "Station (STA)");

    public final String label;
    public final int value;
    WifiMode(final int value, final @NonNull String label) {
        this.label = label;
        this.value = value;
    }

    @NonNull
    @Override
    public final String toString() {
        return this.label;
    }
}
