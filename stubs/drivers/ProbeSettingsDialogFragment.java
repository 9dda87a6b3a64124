/*
 * Stand-in for outside code: the USB serial driver library's device class (the app calls it under
 * the name drivers.ProbeSettingsDialogFragment). A small replacement that does real bulk transfers
 * on a UsbDeviceConnection; the subclasses add the chip-specific line setup (CDC ACM, FTDI, CP210x,
 * PL2303, CH34x). Only the members the app calls are here.
 */
package drivers;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.nio.ByteBuffer;

/**
 * One opened serial port. open() claims the data interface, finds its bulk endpoints, runs the chip
 * setup and starts the reader thread (readRequest); the caller then attaches its listener to
 * readRequest and queues the first read on buffer.getBuffer(). write() sends with bulkTransfer.
 */
public abstract class ProbeSettingsDialogFragment {
    /** Read size, and the size of the read buffer. */
    public static final int READ_BUFFER_SIZE = 16384;
    public static final int WRITE_TIMEOUT_MS = 2000;
    public static final int CONTROL_TIMEOUT_MS = 5000;

    public final UsbDevice device;
    public final UsbDeviceConnection connection;
    /** True between a successful open() and close(). */
    public boolean opened;
    /** True when reads are delivered asynchronously by readRequest (always, once opened). */
    public boolean readerActive;
    /** The reader thread; null until opened. */
    public SettingsCompanion readRequest;
    public final ReadBuffer buffer = new ReadBuffer();

    public UsbInterface dataInterface;
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;

    protected ProbeSettingsDialogFragment(UsbDevice device, UsbDeviceConnection connection) {
        this.device = device;
        this.connection = connection;
    }

    /** The read buffer shared by the queued UsbRequest and the reader thread. */
    public static final class ReadBuffer {
        private final ByteBuffer readBuffer = ByteBuffer.allocate(READ_BUFFER_SIZE);

        public ByteBuffer getBuffer() {
            return readBuffer;
        }
    }

    /** True for a CDC ACM device (it has a CDC data interface), which needs no vendor driver. */
    public static boolean supports(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return true;
            }
        }
        return false;
    }

    /** The interface holding the bulk endpoints; the vendor chips use interface 0. */
    protected UsbInterface findDataInterface() {
        return device.getInterfaceCount() > 0 ? device.getInterface(0) : null;
    }

    /** Chip setup after the interface is claimed; false fails the open. */
    protected abstract boolean setUp();

    public abstract void setBaudRate(int baudRate);

    /** 8 data bits. */
    public abstract void initialize();

    /** 1 stop bit. */
    public abstract void configureLines();

    /** No flow control. */
    public abstract void configureFlow();

    /** No parity. */
    public abstract void configureFormat();

    /** Removes chip framing from the bytes of one read (FTDI status bytes); others pass them on. */
    protected byte[] filterRead(byte[] data) {
        return data;
    }

    public boolean open() {
        UsbInterface intf = findDataInterface();
        if (intf == null || !connection.claimInterface(intf, true)) {
            return false;
        }
        dataInterface = intf;
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                continue;
            }
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                inEndpoint = ep;
            } else {
                outEndpoint = ep;
            }
        }
        if (inEndpoint == null || outEndpoint == null || !setUp()) {
            connection.releaseInterface(intf);
            return false;
        }
        SettingsCompanion reader = new SettingsCompanion(this);
        if (!reader.init()) {
            connection.releaseInterface(intf);
            return false;
        }
        readRequest = reader;
        readerActive = true;
        opened = true;
        reader.start();
        return true;
    }

    public void close() {
        SettingsCompanion reader = readRequest;
        if (reader != null) {
            reader.stopReading();
            readRequest = null;
        }
        readerActive = false;
        opened = false;
        if (dataInterface != null) {
            connection.releaseInterface(dataInterface);
        }
        connection.close();
    }

    /** Sends data in bulk transfers of at most one max-size chunk; returns false on a failed transfer. */
    public boolean write(byte[] data) {
        UsbEndpoint out = outEndpoint;
        if (!opened || out == null) {
            return false;
        }
        int offset = 0;
        while (offset < data.length) {
            int length = Math.min(data.length - offset, READ_BUFFER_SIZE);
            byte[] chunk = offset == 0 && length == data.length ? data : java.util.Arrays.copyOfRange(data, offset, offset + length);
            int sent = connection.bulkTransfer(out, chunk, length, WRITE_TIMEOUT_MS);
            if (sent < 0) {
                return false;
            }
            offset += sent;
        }
        return true;
    }

    /** Host-to-device control transfer (request type, request, value, index, optional data). */
    protected int controlOut(int requestType, int request, int value, int index, byte[] data) {
        return connection.controlTransfer(requestType, request, value, index, data, data != null ? data.length : 0, CONTROL_TIMEOUT_MS);
    }

    /** Device-to-host control transfer into data; returns the byte count or a negative error. */
    protected int controlIn(int requestType, int request, int value, int index, byte[] data) {
        return connection.controlTransfer(requestType, request, value, index, data, data.length, CONTROL_TIMEOUT_MS);
    }

    /** Called by the reader thread with the bytes of one completed read. */
    void deliver(byte[] data, BaseFragment listener) {
        byte[] payload = filterRead(data);
        if (listener != null && payload.length > 0) {
            listener.onDataReceived(payload);
        }
    }
}
