package app.dialog;

/**
 * One access point in AccessPointPickerFragment's list; the list shows the SSID.
 */
public final class AccessPointItem {
    public final String value;

    public AccessPointItem(String ssid) {
        this.value = ssid;
    }

    @Override
    public String toString() {
        return value;
    }
}
