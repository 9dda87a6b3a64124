/*
 * Applies one USB device event to a UsbSerialManager, with the event kind fixed at construction.
 * Attach and permission-granted events lead to openDevice, while permission-denied and detach
 * events disconnect only when the event names the currently open port. Each branch ignores a null
 * device and, except for an attach that arrives after release, first reports a readable message
 * through the manager's listener when one is set.
 */
package app.usb.serial;

import app.device.SharedHelper;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;



/**
 * Handles one USB device event for a {@link UsbSerialManager}: device attached (kind 0),
 * permission granted (kind 1), permission denied (kind 2) or device detached (any other kind).
 */
public final class UsbDeviceEventTask implements Runnable {

    public final int kind;
    public final UsbSerialManager serial;
    public final UsbDevice device;

    public UsbDeviceEventTask(UsbSerialManager settings, UsbDevice source, int type) {
        this.kind = type;
        this.serial = settings;
        this.device = source;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        UsbDevice usbDevice = this.device;
        UsbSerialManager setting = this.serial;
        switch (kind) {
            case 0:
                // Calling getClass() forces a NullPointerException if the manager is null; every
                // branch starts with the same check.
                setting.getClass();
                if (usbDevice != null) {

                    UsbManager usbManager = setting.getUsbManager();
                    // A null UsbManager means release() has run, so a late attach event is dropped
                    // without any message.
                    if (usbManager != null) {
                        if (setting.isSupportedDevice(usbDevice)) {

                            String msg = "Supported device attached: " + usbDevice.getProductName();
                            UsbSerialListener serialListener = setting.listener;
                            if (serialListener != null) {
                                serialListener.onMessage(setting, msg);
                            }

                            // When permission is already held the device opens at once. Otherwise
                            // the request is posted to the main thread, and the answer comes back
                            // later through the manager's permission receiver.
                            if (usbManager.hasPermission(usbDevice)) {
                                setting.openDevice(usbDevice);
                            } else {
                                SharedHelper.runOnMainThread(() -> setting.requestPermission(usbManager, usbDevice));
                            }

                        } else {
                            String msg = "Unsupported device attached: " + usbDevice.getProductName();
                            UsbSerialListener serialListener = setting.listener;
                            if (serialListener != null) {
                                serialListener.onMessage(setting, msg);
                            }
                        }
                    }
                }
                break;

            case 1:
                setting.getClass();
                if (usbDevice != null) {
                    String msg = "Permission granted for device: " + usbDevice.getProductName();
                    UsbSerialListener serialListener = setting.listener;
                    if (serialListener != null) {
                        serialListener.onMessage(setting, msg);
                    }

                    // Support is checked again because a grant can name any device; openDevice
                    // itself does nothing if the manager was released in the meantime.
                    if (setting.isSupportedDevice(usbDevice)) {
                        setting.openDevice(usbDevice);
                    } else {
                        String errMsg = "Not a supported device: " + usbDevice.getProductName();
                        UsbSerialListener serialListener2 = setting.listener;
                        if (serialListener2 != null) {
                            serialListener2.onError(setting, errMsg);
                        }
                    }
                }
                break;

            case 2:
                setting.getClass();
                if (usbDevice != null) {
                    String msg = "Permission denied for device: " + usbDevice.getProductName();
                    UsbSerialListener serialListener = setting.listener;
                    if (serialListener != null) {
                        serialListener.onMessage(setting, msg);
                    }

                    // Devices are matched by id against the open port. A denial or detach for
                    // another device, or one that arrives when no port is open, leaves the
                    // connection alone and fires no onDisconnected.
                    if (UsbSerialManager.isSameDevice(setting.port, usbDevice)) {
                        setting.disconnect();
                    }
                }
                break;

            default:
                setting.getClass();
                if (usbDevice != null) {
                    String msg = "Device detached: " + usbDevice.getProductName();
                    UsbSerialListener serialListener = setting.listener;
                    if (serialListener != null) {
                        serialListener.onMessage(setting, msg);
                    }

                    if (UsbSerialManager.isSameDevice(setting.port, usbDevice)) {
                        setting.disconnect();
                    }
                }
                break;
        }
    }
}
