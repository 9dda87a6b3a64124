/*
 * Owns at most one open USB serial port and the UsbManager used to find and open it. Device events
 * and permission answers arrive as UsbDeviceEventTask runs, which call isSupportedDevice,
 * openDevice, requestPermission and disconnect. openDevice picks a driver class by vendor and
 * product id, opens and configures it, and hands the data listener to the port's read request.
 * Status flows outward only through the optional UsbSerialListener. release() clears the
 * UsbManager under the object lock, after which findDevice and openDevice do nothing, so it must
 * be the last call.
 */
package app.usb.serial;

import app.device.SharedHelper;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.app.PendingIntent;
import android.content.Intent;

import app.eventloop.ContextUtils;

import app.tasks.DispatchTask;

import receivers.UsbPermissionReceiver;

import deviceids.DeviceFilter;
import deviceids.DeviceTable;
import deviceids.RenderResult;
import deviceids.TraceRenderer;

import drivers.AltSerialPort;
import drivers.BaseFragment;
import drivers.BillingConnection;
import drivers.GenericSerialDevice;
import drivers.Layer;
import drivers.ProbeSettingsDialogFragment;
import drivers.SettingsCompanion;
import drivers.TraceParams;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;


/**
 * Finds supported USB serial devices, opens them and passes received data to
 * the data listener given to the constructor. Status changes are reported
 * through the UsbSerialListener interface.
 *
 * When looking for a device, the currently open device is preferred, then a
 * supported device with a specific vendor and product id, then the first
 * supported device.
 */

public final class UsbSerialManager {

    /**
     * Set to null by release(); it is read through the synchronized getUsbManager so that every
     * thread sees the cleared value.
     */
    public UsbManager usbManager;
    public UsbPermissionReceiver permissionReceiver;
    /**
     * The current driver instance, or null when nothing is open; openDevice replaces it, and
     * disconnect and release clear it.
     */
    public ProbeSettingsDialogFragment port;
    public UsbSerialListener listener;
    public final Context context;
    public final int baudRate;
    public BaseFragment dataListener;
    /**
     * Optional list of Integer vendor ids that narrows isSupportedDevice further; null accepts
     * every supported vendor.
     */
    public final List vendorFilter;

    public UsbSerialManager(Context usbServiceContext, int serialBaudRate,
                            BaseFragment serialDataListener) {
        this.context = usbServiceContext;
        this.usbManager = (UsbManager) usbServiceContext
                .getSystemService(Context.USB_SERVICE);
        this.baudRate = serialBaudRate;
        this.vendorFilter = null;
        this.dataListener = serialDataListener;

        permissionReceiver = new UsbPermissionReceiver(this);

        SharedHelper.runOnMainThread(new DispatchTask(this, 17,
                usbServiceContext));
    }

    public static boolean isSameDevice(ProbeSettingsDialogFragment serialPort, UsbDevice usbDevice) {
        if (serialPort == null) {
            return false;
        } else {
            // Devices are compared by the id the UsbManager assigns to an attachment, so the same
            // hardware plugged in again can count as a different device.
            return serialPort.device.getDeviceId() == usbDevice.getDeviceId();
        }
    }

    public final void disconnect() {
        // A null port makes this a no-op, so repeated calls fire onDisconnected at most once per
        // open port.
        if (port != null) {
            if (port.opened) {
                port.close();
            }

            // The port is cleared before the listener runs, so a listener that inspects port or
            // calls findDevice sees no open device.
            port = null;
            UsbSerialListener serialListener = listener;
            if (serialListener != null) {
                serialListener.onDisconnected(this);
            }

        }
    }

    public final UsbDevice findDevice() {
        UsbManager usbManager = this.getUsbManager();
        if (usbManager == null) {
            return null;
        } else {
            Collection<UsbDevice> usbDevices = usbManager.getDeviceList().values();
            UsbDevice target = null;

            // First pass: if a port is open and its device is still attached, that device wins
            // over both later preferences.
            ProbeSettingsDialogFragment adapter = port;
            if (adapter != null) {
                Iterator iterator = usbDevices.iterator();

                while (iterator.hasNext()) {
                    UsbDevice usbDevice = (UsbDevice) iterator.next();
                    if (isSameDevice(adapter, usbDevice)) {
                        target = usbDevice;
                        break;
                    }
                }
            }

            if (target != null) {
                return target;
            } else {
                // Prefer a supported device with vendor id 11914 and product id 10
                Iterator iterator = usbDevices.iterator();
                UsbDevice cynthion = null;

                while (iterator.hasNext()) {
                    UsbDevice usbDevice = (UsbDevice) iterator.next();
                    if (usbDevice.getVendorId() == 11914 &&
                            usbDevice.getProductId() == 10 &&
                            isSupportedDevice(usbDevice)) {
                        cynthion = usbDevice;
                        break;
                    }
                }

                if (cynthion != null) {
                    return cynthion;
                } else {
                    // Last resort: the first supported device in the iteration order of the
                    // UsbManager's device map; null when none is supported.
                    for (UsbDevice obj : usbDevices) {
                        if (isSupportedDevice(obj)) {
                            target = obj;
                            break;
                        }
                    }

                    return target;
                }
            }
        }
    }

    public final synchronized UsbManager getUsbManager() {
        return this.usbManager;
    }

    public final boolean isSupportedDevice(UsbDevice device) {

        if (device == null) {
            return false;
        } else {
            int vendor = device.getVendorId();
            int product = device.getProductId();

            // These five checks must stay in step with the driver choice in openDevice; a device
            // accepted here but matched by none of those branches would fail as an unsupported
            // type when opened.
            if (!DeviceFilter.matches(device) &&
                    !ContextUtils.containsVendorProduct(TraceRenderer.ids,
                            vendor, product) &&
                    !ContextUtils.containsVendorProduct(DeviceTable.ids,
                            vendor, product) &&
                    !ContextUtils.containsVendorProduct(RenderResult.ids,
                            vendor, product) &&
                    !ProbeSettingsDialogFragment.supports(device)) {
                return false;
            } else {
                // Example: with vendorFilter [1234], a supported device of vendor 1234 passes and
                // one of vendor 5678 fails; an empty list rejects every device.
                Iterable vendors = this.vendorFilter;
                if (vendors != null) {

                    int vendorId = device.getVendorId();
                    Iterator iter = vendors.iterator();

                    while (iter.hasNext()) {
                        Object element = iter.next();
                        boolean match = false;

                        if (((Integer) element).intValue() == vendorId) {
                            match = true;
                        }

                        if (match) {
                            return true;
                        }
                    }

                    return false;
                } else {
                    return true;
                }
            }
        }
    }

    public final void release() {

        if (permissionReceiver != null) {
            SharedHelper.runOnMainThread(() -> context.unregisterReceiver(permissionReceiver));
        }

        // Listeners are dropped before the port is closed below, so unlike disconnect(), release
        // notifies nobody.
        this.listener = null;
        this.dataListener = null;

        synchronized (this) {
            // From here on getUsbManager returns null, so findDevice, openDevice and attach events
            // stop acting.
            this.usbManager = null;
        }
        ProbeSettingsDialogFragment openPort = port;
        if (openPort != null && openPort.opened) {
            openPort.close();
        }
        port = null; // release connection
    }

    /**
     * Attempt to connect to a USB device
     *
     * @param device The USB device to connect to
     */
    public final void openDevice(UsbDevice device) {
        UsbManager usbManager = this.getUsbManager();
        if (usbManager != null) {
            usbManager.hasPermission(device);
            ProbeSettingsDialogFragment adapter = null;

            // A port that already belongs to this device is reused; a port for another device is
            // closed and cleared first, so two ports are never held at once.
            ProbeSettingsDialogFragment conn = port;
            boolean skip = false;
            if (conn != null) {
                if (isSameDevice(conn, device)) {
                    skip = true;
                    adapter = conn;
                } else {
                    if (conn.opened) {
                        conn.close();
                    }
                    port = null;
                }
            }

            if (!skip) {

                // A null connection is reported to the listener as the open error, and no driver
                // is built.
                UsbDeviceConnection deviceConnection = usbManager.openDevice(device);
                String error = null;

                if (deviceConnection == null) {
                    error = "Error opening USB device";
                } else {
                    int vendor = device.getVendorId();
                    int product = device.getProductId();

                    // The first matching branch decides the driver, in the same order as
                    // isSupportedDevice, so a device listed in several id tables gets the earliest
                    // one.
                    if (DeviceFilter.matches(device)) {
                        adapter = new BillingConnection(device, deviceConnection);
                    } else if (ContextUtils.containsVendorProduct(TraceRenderer.ids, vendor, product)) {
                        adapter = new TraceParams(device, deviceConnection);
                    } else if (ContextUtils.containsVendorProduct(DeviceTable.ids, vendor, product)) {
                        adapter = new Layer(device, deviceConnection);
                    } else if (ContextUtils.containsVendorProduct(RenderResult.ids, vendor, product)) {
                        adapter = new AltSerialPort(device, deviceConnection);
                    } else if (ProbeSettingsDialogFragment.supports(device)) {
                        adapter = new GenericSerialDevice(device, deviceConnection);
                    } else {
                        adapter = null;
                    }

                    // port is assigned even when no driver matched, so an unsupported device
                    // leaves port null.
                    port = adapter;

                    if (adapter == null) {
                        error = "Unsupported serial device type";
                    }
                }

                if (error != null) {
                    UsbSerialListener cb = listener;
                    if (cb != null) {
                        cb.onError(this, error);
                    }
                    return;
                }
            }

            // A reused port that is already open skips all of this, so no second onConnected is
            // fired for it.
            if (!adapter.opened) {
                if (adapter.open()) {

                    // Only devices that ProbeSettingsDialogFragment.supports rejects get the baud
                    // rate and the line, flow and format setup; the ones it accepts skip this
                    // configuration.
                    if (!ProbeSettingsDialogFragment.supports(device)) {
                        adapter.setBaudRate(baudRate);
                        adapter.initialize();
                        adapter.configureLines();
                        adapter.configureFlow();
                        adapter.configureFormat();
                    }

                    BaseFragment dataCb = dataListener;
                    // The data listener is attached to the read request before the first
                    // asynchronous read of up to 16384 bytes into the port's buffer is queued.
                    if (adapter.readerActive) {
                        SettingsCompanion cp = adapter.readRequest;
                        if (cp != null) {
                            cp.dataListener = dataCb;

                            ((UsbRequest) cp.request).queue(
                                    adapter.buffer.getBuffer(),
                                    16384);
                        }
                    }

                    UsbSerialListener cb = listener;
                    if (cb != null) {
                        cb.onConnected(this, adapter);
                    }
                } else {
                    UsbSerialListener cb = listener;
                    if (cb != null) {
                        cb.onError(this, "Unable to open serial device");
                    }
                    // A port that fails to open is dropped, so the next openDevice call builds a
                    // new driver from scratch.
                    port = null;
                }
            }
        }
    }

    /**
     * Asks the user for permission to use device. The answer arrives as the
     * "xyz.zenlenex.scoppy.USB_PERMISSION" broadcast, which permissionReceiver turns into a
     * UsbDeviceEventTask that opens the device when granted.
     */
    public final void requestPermission(UsbManager usbManager, UsbDevice device) {
        Intent intent = new Intent(UsbPermissionReceiver.ACTION_USB_PERMISSION);
        intent.setPackage(context.getPackageName());
        // FLAG_MUTABLE is required because the system adds the device and the grant result as
        // extras to this intent before broadcasting it; setPackage above limits delivery to this
        // app.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        usbManager.requestPermission(device, pendingIntent);
    }
}
