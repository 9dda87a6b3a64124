/*
 * Stand-in for outside code: the USB serial driver library's CH34x device (the app calls it under
 * the name drivers.AltSerialPort). Part of the small replacement driver in stubs/drivers.
 */
package drivers;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

/** WCH CH340/CH341: vendor init, baud prescaler/divisor registers, line control register. */
public final class AltSerialPort extends ProbeSettingsDialogFragment {
    private static final int VENDOR_OUT = 0x40;
    private static final int REQ_WRITE_REG = 0x9A;
    private static final int REQ_SERIAL_INIT = 0xA1;
    private static final int REQ_MODEM_CTRL = 0xA4;
    private static final int LCR_ENABLE_RX = 0x80;
    private static final int LCR_ENABLE_TX = 0x40;
    private static final int LCR_CS8 = 0x03;

    private int lineControl = LCR_ENABLE_RX | LCR_ENABLE_TX | LCR_CS8;

    public AltSerialPort(UsbDevice device, UsbDeviceConnection connection) {
        super(device, connection);
    }

    @Override
    protected boolean setUp() {
        if (controlOut(VENDOR_OUT, REQ_SERIAL_INIT, 0, 0, null) < 0) {
            return false;
        }
        setBaudRate(9600);
        writeLineControl();
        // DTR and RTS on (the modem control bits are active low).
        controlOut(VENDOR_OUT, REQ_MODEM_CTRL, ~((1 << 5) | (1 << 6)) & 0xff, 0, null);
        return true;
    }

    @Override
    public void setBaudRate(int baudRate) {
        long factor = 1532620800L / baudRate;
        int divisor = 3;
        while (factor > 0xfff0 && divisor > 0) {
            factor >>= 3;
            divisor--;
        }
        factor = 0x10000 - factor;
        int value = (int) ((factor & 0xff00) | divisor);
        controlOut(VENDOR_OUT, REQ_WRITE_REG, 0x1312, value, null);
        controlOut(VENDOR_OUT, REQ_WRITE_REG, 0x0f2c, (int) (factor & 0xff), null);
    }

    private void writeLineControl() {
        controlOut(VENDOR_OUT, REQ_WRITE_REG, 0x2518, lineControl, null);
    }

    @Override
    public void initialize() {
        lineControl = (lineControl & ~0x03) | LCR_CS8;
        writeLineControl();
    }

    @Override
    public void configureLines() {
        // 1 stop bit: clear the 2-stop-bit flag.
        lineControl &= ~0x04;
        writeLineControl();
    }

    @Override
    public void configureFlow() {
        // No hardware flow control on this chip without extra wiring; nothing to set.
    }

    @Override
    public void configureFormat() {
        // No parity: clear the parity enable flag.
        lineControl &= ~0x08;
        writeLineControl();
    }
}
