package app.device;

/**
 * The session a MessageParser reports to (DeviceSession): onCleanup ends a capture that waits for
 * its trigger.
 */
public interface DeviceCallbacks {
    void onCleanup();
}
