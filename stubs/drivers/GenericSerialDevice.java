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
public final class GenericSerialDevice extends ProbeSettingsDialogFragment {
    private static final int REQTYPE_HOST_TO_INTERFACE = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;

    private UsbInterface controlInterface;
    private int baudRate = 115200;
    private int stopBitsCode = 0;
    private int parityCode = 0;
    private int dataBits = 8;

    public GenericSerialDevice(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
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

    private int controlIndex() {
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

    private void sendLineCoding() {
        byte[] coding = {
                (byte) (baudRate & 0xff), (byte) ((baudRate >> 8) & 0xff),
                (byte) ((baudRate >> 16) & 0xff), (byte) ((baudRate >> 24) & 0xff),
                (byte) stopBitsCode, (byte) parityCode, (byte) dataBits
        };
        controlOut(REQTYPE_HOST_TO_INTERFACE, SET_LINE_CODING, 0, controlIndex(), coding);
    }

    @Override
    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        sendLineCoding();
    }

    @Override
    public void initialize() {
        dataBits = 8;
        sendLineCoding();
    }

    @Override
    public void configureLines() {
        stopBitsCode = 0;
        sendLineCoding();
    }

    @Override
    public void configureFlow() {
        // CDC ACM has no flow-control request.
    }

    @Override
    public void configureFormat() {
        parityCode = 0;
        sendLineCoding();
    }

    @Override
    public void close() {
        if (controlInterface != null) {
            connection.releaseInterface(controlInterface);
        }
        super.close();
    }
}
