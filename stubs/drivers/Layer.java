/*
 * Stand-in for outside code: the USB serial driver library's PL2303 device (the app calls it under
 * the name drivers.Layer). Part of the small replacement driver in stubs/drivers.
 */
package drivers;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/** Prolific PL2303: vendor start-up sequence, then CDC-style line coding and control line state. */
public final class Layer extends LineCodingDevice {
    private static final int VENDOR_IN = 0xC0;
    private static final int VENDOR_OUT = 0x40;
    private static final int VENDOR_REQUEST = 0x01;
    private static final int CLASS_OUT = 0x21;

    public Layer(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection, CLASS_OUT, 9600);
    }

    private void vendorRead(int value) {
        controlIn(VENDOR_IN, VENDOR_REQUEST, value, 0, new byte[1]);
    }

    private void vendorWrite(int value, int index) {
        controlOut(VENDOR_OUT, VENDOR_REQUEST, value, index, null);
    }

    @Override
    protected boolean setUp() {
        vendorRead(0x8484);
        vendorWrite(0x0404, 0);
        vendorRead(0x8484);
        vendorRead(0x8383);
        vendorRead(0x8484);
        vendorWrite(0x0404, 1);
        vendorRead(0x8484);
        vendorRead(0x8383);
        vendorWrite(0, 1);
        vendorWrite(1, 0);
        vendorWrite(2, 0x44);
        sendLineCoding();
        // DTR and RTS on.
        controlOut(CLASS_OUT, SET_CONTROL_LINE_STATE, 0x0003, 0, null);
        return true;
    }

    @Override
    public void configureFlow() {
        vendorWrite(0, 0);
    }
}
