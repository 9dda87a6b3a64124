/*
 * Connection modes shown in a spinner; each pairs the numeric code kept in settings with the label
 * that toString returns for display.
 */
package app.dialog;

public enum ConnectMode {
    AUTO(0, "Auto"),
    SERVICE_NAME(1, "Scoppy device name"),
    HOSTNAME(2, "IP Address"),
    PASSCODE(3, "Access Code");

    public final String label;
    public final int code;

    ConnectMode(int code, String label) {
        this.label = label;
        this.code = code;
    }

    @Override
    public final String toString() {
        return label;
    }
}
