/*
 * Input session for a USB serial device. onStart builds a UsbSerialManager on first use, logs
 * attached devices, and either opens the device it finds or requests permission, before calling
 * DeviceSession's onStart. Bytes reported through onDataReceived are passed to receiveData, and
 * onData writes bytes to the manager's port while its reader is active. Closing disconnects the
 * manager, detaches its listener and releases it before the base close runs.
 */
package app.device;

import range.core.IntRange;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.collections2.CollectionsKt;
import app.scope.AndroidLogger;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.usb.serial.UsbSerialManager;
import drivers.BaseFragment;
import drivers.ProbeSettingsDialogFragment;

public final class UsbSerialInput extends DeviceSession implements BaseFragment {
	public UsbSerialManager driver;
	/**
	 * Passed to the manager narrowed to int, so values beyond the int range wrap.
	 */
	public final long timeout;
	/**
	 * Created once, so every manager built by onStart gets the same listener.
	 */
	public final SerialListener connectionListener;

	public UsbSerialInput(ScopeBase base, long timeout) {
		super(base, 100);
		this.timeout = timeout;
		this.log.append("Waiting for connection");
		this.connectionListener = new SerialListener(base, this);
	}

	@Override
	public final void onDataReceived(byte[] data) {
		// A null array is ignored; otherwise the whole array is forwarded from offset 0.
		if (data != null) {
			this.receiveData(data, 0, data.length);
		}
	}

	/**
	 * The manager is disconnected, its listener is detached, and it is released before the field
	 * is set to null, so the next onStart builds a fresh manager.
	 */
	@Override
	public final void onClose() {
		UsbSerialManager current = this.driver;
		if (current != null) {
			current.disconnect();
		}

		UsbSerialManager previous = this.driver;
		if (previous != null) {
			previous.listener = null;
		}

		if (previous != null) {
			previous.release();
		}

		this.driver = null;
	}

	@Override
	public final synchronized void close() {
		// The device is shut down first, then the base removes its listeners, slots and timer.
		this.onClose();
		super.close();
	}

	@Override
	public final void onStart(ScopeController scp) {
		// The driver is created lazily, and only on an AndroidLogger. Elsewhere it stays null
		// and no device is opened. Attached devices are logged only when the driver is created.
		UsbSerialManager manager = this.driver;
		if (manager == null) {
			ScopeBase base = this.context;
			UsbSerialManager created;
			if (base instanceof AndroidLogger) {
				created = new UsbSerialManager(((AndroidLogger) base).app, (int) this.timeout, this);
				created.listener = this.connectionListener;
			} else {
				created = null;
			}

			this.driver = created;
			if (created != null) {
				DebugLog log = this.log;
				log.append("Looking for attached USB devices...");
				UsbManager usbManager = created.getUsbManager();
				if (usbManager != null) {
					HashMap deviceList = usbManager.getDeviceList();
					log.append("Found " + deviceList.size() + " attached devices");
					for (Map.Entry entry : (Set<Map.Entry>) deviceList.entrySet()) {
						UsbDevice device = (UsbDevice) entry.getValue();
						if (device != null) {
							log.append((created.isSupportedDevice(device) ? new StringBuilder("Found USB serial device (")
									: new StringBuilder("Found unsupported device (")).append(device.getProductName())
									.append(", vendorId=").append(device.getVendorId()).append(", productId=")
									.append(device.getProductId()).append(')').toString());
						}
					}
				} else {
					log.append("usbManager==null: weird");
				}
			}

			manager = this.driver;
		}

		if (manager != null) {
			// When no device is found, nothing is opened, but the base onStart still runs.
			UsbDevice device = manager.findDevice();
			if (device != null) {
				UsbManager usbManager = manager.getUsbManager();
				if (usbManager != null) {
					// Opens at once when permission is already held. Otherwise the permission request
					// is handed to SharedHelper.executeSafely instead.
					if (usbManager.hasPermission(device)) {
						manager.openDevice(device);
					} else {
						UsbSerialManager requester = manager;
						SharedHelper.executeSafely(() -> requester.requestPermission(usbManager, device));
					}
				}
			}
		}

		super.onStart(scp);
	}

	@Override
	public final void onData(int channel, byte[] arr) {
		// channel is a byte count: a shorter count keeps only the first bytes, so 3 with a 5-byte
		// array sends bytes 0 to 2.
		if (channel != arr.length) {
			arr = CollectionsKt.sliceBytesByRange(arr, new IntRange(0, channel - 1));
		}

		UsbSerialManager manager = this.driver;
		// Data is dropped when there is no manager, no port, or the port's reader is inactive.
		if (manager != null) {
			ProbeSettingsDialogFragment port = manager.port;
			if (port != null && port.readerActive) {
				// Empty writes are skipped.
				if (arr.length != 0) {
					port.write(arr);
				}
			}
		}
	}
}
