/*
 * Connection-order choices between USB and Wi-Fi, each pairing a numeric value from 1 to 4 with a
 * display label. toString returns the label, so text conversion shows the sentence form.
 */
package app.config;

import androidx.annotation.NonNull;

public enum WifiFallbackMode {
    USB_WIFI(1, "Try USB first, fallback to Wi-Fi"),
    WIFI_USB(2, "Try Wi-Fi first, fallback to USB"),
    WIFI_ONLY(3, "Wi-Fi only"),
    USB_ONLY(4, "USB only");

    public final String label;
    public final int value;
    WifiFallbackMode(final int value, final @NonNull String label) {
        this.label = label;
        this.value = value;
    }

    @NonNull
    @Override
    public final String toString() {
        return this.label;
    }
}
