package app;

public final class AppState {
    /**
     * The challenge offset of the last synced device (DeviceSession.syncFrontend), answered in
     * every status frame.
     */
    public static volatile int firmwareVersionRaw;

    private AppState() {
    }
}
