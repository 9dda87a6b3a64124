package app.usb.serial;

import drivers.ProbeSettingsDialogFragment;

/**
 * Callback interface to notify status changes of a {@link UsbSerialManager}.
 */
public interface UsbSerialListener {
    /**
     * Sent only after the port opened successfully and its first read, if any, was queued.
     */
    void onConnected(UsbSerialManager usbSerialManager, ProbeSettingsDialogFragment probeSettingsDialogFragment);

    /**
     * Sent only by disconnect(), and only when a port was held.
     */
    void onDisconnected(UsbSerialManager usbSerialManager);

    void onError(UsbSerialManager usbSerialManager, String errorMessage);

    void onMessage(UsbSerialManager usbSerialManager, String message);
}
