/*
 * USB serial callback that mirrors connection events into the owning input's debug log and status.
 * Errors are also posted to the scope's state store. A disconnect sets the owner's status to 1. A
 * successful open logs the USB vendor and product ids and sets status 2. Plain messages are only
 * logged.
 */
package app.device;

import android.hardware.usb.UsbDevice;

import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.usb.serial.UsbSerialListener;
import app.usb.serial.UsbSerialManager;
import drivers.ProbeSettingsDialogFragment;

public final class SerialListener implements UsbSerialListener {

    public final ScopeBase device;
    public final UsbSerialInput owner;

    public SerialListener(
            final ScopeBase deviceBase, final UsbSerialInput input
    ) {
        super();
        this.device = deviceBase;
        this.owner = input;
    }

    @Override
    public void onError(UsbSerialManager easyUsbSerial, String msg) {
        owner.log.append("Error: ".concat(msg));
        // The error text is also posted with code 0 to the state store of the scope controller
        // looked up from `device`. Only errors reach it; the other events only touch the owner.
        ScopeController.companion.getScoppy(device).stateStore.post(0, msg);
    }

    @Override
    public void onDisconnected(UsbSerialManager easyUsbSerial) {
        UsbSerialInput input = owner;
        // The log line is appended before the status changes, so the log records the close even if
        // status handling reacts to it.
        input.log.append("Connection to device closed");
        input.setStatus(1);
    }

    @Override
    public void onConnected(UsbSerialManager easyUsbSerial, ProbeSettingsDialogFragment connection) {
        UsbSerialInput input = owner;
        DebugLog logger = input.log;
        // The ids come from the `UsbDevice` held by the connection object passed in, not from the
        // listener's own `device` field.
        UsbDevice device = connection.device;
        logger.append("Connection to device opened: vid=" + device.getVendorId() + ", pid=" + device.getProductId());
        input.setStatus(2);
    }

    @Override
    public void onMessage(UsbSerialManager easyUsbSerial, String msg) {
        owner.log.append(msg);
    }
}
