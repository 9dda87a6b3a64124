/*
 * Stand-in for outside code: the USB serial driver library's CDC ACM device (the app calls it under
 * the name drivers.GenericSerialDevice). Part of the small replacement driver in stubs/drivers.
 */
package drivers;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;

/** CDC ACM: SET_LINE_CODING / SET_CONTROL_LINE_STATE class requests on the control interface. */
public final class GenericSerialDevice extends LineCodingDevice {
    private static final int REQTYPE_HOST_TO_INTERFACE = 0x21;

    private UsbInterface controlInterface;

    public GenericSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection, REQTYPE_HOST_TO_INTERFACE, 115200);
    }

    @Override
    protected UsbInterface findDataInterface() {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_COMM && controlInterface == null) {
                controlInterface = intf;
            }
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return intf;
            }
        }
        return null;
    }

    @Override
    int controlIndex() {
        return controlInterface != null ? controlInterface.getId() : 0;
    }

    @Override
    protected boolean setUp() {
        if (controlInterface != null) {
            connection.claimInterface(controlInterface, true);
        }
        sendLineCoding();
        // DTR and RTS on: CDC firmware sends only to an open terminal.
        controlOut(REQTYPE_HOST_TO_INTERFACE, SET_CONTROL_LINE_STATE, 0x0003, controlIndex(), null);
        return true;
    }

    @Override
    public void configureFlow() {
        // CDC ACM has no flow-control request.
    }

    @Override
    public void close() {
        if (controlInterface != null) {
            connection.releaseInterface(controlInterface);
        }
        super.close();
    }
}
