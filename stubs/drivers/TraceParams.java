/*
 * Stand-in for outside code: the USB serial driver library's CP210x device (the app calls it under
 * the name drivers.TraceParams). Part of the small replacement driver in stubs/drivers.
 */
package drivers;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/** Silicon Labs CP210x: interface enable, line control, modem handshake and baud vendor requests. */
public final class TraceParams extends ProbeSettingsDialogFragment {
    private static final int REQTYPE_OUT = 0x41;
    private static final int IFC_ENABLE = 0x00;
    private static final int SET_LINE_CTL = 0x03;
    private static final int SET_MHS = 0x07;
    private static final int SET_FLOW = 0x13;
    private static final int SET_BAUDRATE = 0x1E;

    private int dataBits = 8;
    private int parity = 0;
    private int stopBits = 0;

    public TraceParams(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    @Override
    protected boolean setUp() {
        if (controlOut(REQTYPE_OUT, IFC_ENABLE, 1, 0, null) < 0) {
            return false;
        }
        // DTR and RTS on.
        controlOut(REQTYPE_OUT, SET_MHS, 0x0303, 0, null);
        return true;
    }

    @Override
    public void setBaudRate(int baudRate) {
        byte[] data = {(byte) (baudRate & 0xff), (byte) ((baudRate >> 8) & 0xff),
                (byte) ((baudRate >> 16) & 0xff), (byte) ((baudRate >> 24) & 0xff)};
        controlOut(REQTYPE_OUT, SET_BAUDRATE, 0, 0, data);
    }

    private void sendLineControl() {
        controlOut(REQTYPE_OUT, SET_LINE_CTL, (dataBits << 8) | (parity << 4) | stopBits, 0, null);
    }

    @Override
    public void initialize() {
        dataBits = 8;
        sendLineControl();
    }

    @Override
    public void configureLines() {
        stopBits = 0;
        sendLineControl();
    }

    @Override
    public void configureFlow() {
        // 16-byte flow control block, all handshaking off except DTR/RTS held active.
        byte[] flow = new byte[16];
        flow[0] = 0x01;
        flow[4] = 0x40;
        controlOut(REQTYPE_OUT, SET_FLOW, 0, 0, flow);
    }

    @Override
    public void configureFormat() {
        parity = 0;
        sendLineControl();
    }
}
