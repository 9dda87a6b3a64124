/*
 * Stand-in for outside code: part of the small replacement USB serial driver in stubs/drivers. The
 * CDC-style line coding (SET_LINE_CODING) that the CDC ACM and PL2303 devices share.
 */
package drivers;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/** Keeps rate, stop bits, parity and data bits, and sends them as a 7-byte line coding on each change. */
abstract class LineCodingDevice extends ProbeSettingsDialogFragment {
    static final int SET_LINE_CODING = 0x20;
    static final int SET_CONTROL_LINE_STATE = 0x22;

    private final int requestType;
    private int baudRate;
    private int stopBits = 0;
    private int parity = 0;
    private int dataBits = 8;

    LineCodingDevice(UsbDevice device, UsbDeviceConnection connection, int requestType, int baudRate) {
        super(device, connection);
        this.requestType = requestType;
        this.baudRate = baudRate;
    }

    /** The interface index the class requests go to. */
    int controlIndex() {
        return 0;
    }

    void sendLineCoding() {
        byte[] coding = {
                (byte) (baudRate & 0xff), (byte) ((baudRate >> 8) & 0xff),
                (byte) ((baudRate >> 16) & 0xff), (byte) ((baudRate >> 24) & 0xff),
                (byte) stopBits, (byte) parity, (byte) dataBits
        };
        controlOut(requestType, SET_LINE_CODING, 0, controlIndex(), coding);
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
    public void configureFormat() {
        parity = 0;
        sendLineCoding();
    }
}
