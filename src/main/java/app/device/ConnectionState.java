package app.device;

/**
 * Status of an input: its code (ordinal + 1) is what InputBase.setStatus takes, 1 disconnected,
 * 2 link open, 3 device synced.
 */
public enum ConnectionState {
    Disconnected,
    Connected,
    Synced;

    public final int code() {
        return ordinal() + 1;
    }
}
