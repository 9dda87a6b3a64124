package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.usb.serial.UsbDeviceEventTask;
import app.usb.serial.UsbSerialManager;
import util.BackgroundExecutor;

/**
 * Registered by UsbSerialManager (DispatchTask kind 17) for USB attach, USB detach and the app's
 * USB permission result. Each event is handed to a UsbDeviceEventTask on the background executor:
 * kind 0 attached, 1 permission granted, 2 permission denied, 3 detached.
 */
public final class UsbPermissionReceiver extends BroadcastReceiver {
    public static final String ACTION_USB_PERMISSION = "xyz.zenlenex.scoppy.USB_PERMISSION";

    public final UsbSerialManager manager;

    public UsbPermissionReceiver(UsbSerialManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        int kind;
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            kind = 0;
        } else if (ACTION_USB_PERMISSION.equals(action)) {
            kind = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) ? 1 : 2;
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            kind = 3;
        } else {
            return;
        }
        BackgroundExecutor.executor.execute(new UsbDeviceEventTask(manager, device, kind));
    }
}
