/*
 * Stand-in for outside code: the USB serial driver library's PL2303 device (the app calls it under
 * the name drivers.Layer). Part of the small replacement driver in stubs/drivers.
 */
package drivers;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/** Prolific PL2303: vendor start-up sequence, then CDC-style line coding and control line state. */
public final class Layer extends ProbeSettingsDialogFragment {
    private static final int VENDOR_IN = 0xC0;
    private static final int VENDOR_OUT = 0x40;
    private static final int VENDOR_REQUEST = 0x01;
    private static final int CLASS_OUT = 0x21;
    private static final int SET_LINE_CODING = 0x20;
    private static final int SET_CONTROL_LINE_STATE = 0x22;

    private int baudRate = 9600;
    private int dataBits = 8;
    private int parity = 0;
    private int stopBits = 0;

    public Layer(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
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

    private void sendLineCoding() {
        byte[] coding = {
                (byte) (baudRate & 0xff), (byte) ((baudRate >> 8) & 0xff),
                (byte) ((baudRate >> 16) & 0xff), (byte) ((baudRate >> 24) & 0xff),
                (byte) stopBits, (byte) parity, (byte) dataBits
        };
        controlOut(CLASS_OUT, SET_LINE_CODING, 0, 0, coding);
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
        stopBits = 0;
        sendLineCoding();
    }

    @Override
    public void configureFlow() {
        vendorWrite(0, 0);
    }

    @Override
    public void configureFormat() {
        parity = 0;
        sendLineCoding();
    }
}
