/*
 * Stand-in for outside code: the USB serial driver library's FTDI device (the app calls it under the
 * name drivers.BillingConnection). Part of the small replacement driver in stubs/drivers.
 */
package drivers;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.ByteArrayOutputStream;

/** FTDI FT232 family: vendor requests for reset, baud, data format and flow; 2 status bytes per packet. */
public final class BillingConnection extends ProbeSettingsDialogFragment {
    private static final int REQTYPE_OUT = 0x40;
    private static final int SIO_RESET = 0x00;
    private static final int SIO_SET_FLOW_CTRL = 0x02;
    private static final int SIO_SET_BAUD_RATE = 0x03;
    private static final int SIO_SET_DATA = 0x04;
    private static final int SIO_SET_MODEM_CTRL = 0x01;

    private int dataBits = 8;
    private int parity = 0;
    private int stopBits = 0;

    public BillingConnection(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    @Override
    protected boolean setUp() {
        controlOut(REQTYPE_OUT, SIO_RESET, 0, 0, null);
        // DTR and RTS high.
        controlOut(REQTYPE_OUT, SIO_SET_MODEM_CTRL, 0x0303, 0, null);
        return true;
    }

    @Override
    public void setBaudRate(int baudRate) {
        // 3 MHz base clock, divisor in eighths; the fraction is coded in bits 14-16.
        int[] fractionCode = {0, 3, 2, 4, 1, 5, 6, 7};
        int divisor8 = Math.max(8, Math.round(3000000f * 8 / baudRate));
        int encoded;
        if (divisor8 == 8) {
            encoded = 0;
        } else if (divisor8 == 12) {
            encoded = 1;
        } else {
            encoded = (divisor8 >> 3) | (fractionCode[divisor8 & 7] << 14);
        }
        controlOut(REQTYPE_OUT, SIO_SET_BAUD_RATE, encoded & 0xffff, (encoded >> 16) & 0xffff, null);
    }

    private void sendDataFormat() {
        controlOut(REQTYPE_OUT, SIO_SET_DATA, dataBits | (parity << 8) | (stopBits << 11), 0, null);
    }

    @Override
    public void initialize() {
        dataBits = 8;
        sendDataFormat();
    }

    @Override
    public void configureLines() {
        stopBits = 0;
        sendDataFormat();
    }

    @Override
    public void configureFlow() {
        controlOut(REQTYPE_OUT, SIO_SET_FLOW_CTRL, 0, 0, null);
    }

    @Override
    public void configureFormat() {
        parity = 0;
        sendDataFormat();
    }

    /** Each max-size packet starts with two modem status bytes, which are dropped. */
    @Override
    protected byte[] filterRead(byte[] data) {
        int packetSize = inEndpoint != null ? inEndpoint.getMaxPacketSize() : 64;
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length);
        for (int start = 0; start < data.length; start += packetSize) {
            int end = Math.min(start + packetSize, data.length);
            if (end - start > 2) {
                out.write(data, start + 2, end - start - 2);
            }
        }
        return out.toByteArray();
    }
}
