/*
 * Stand-in for the capture board (there is no hardware here); not part of the app. It speaks the
 * board's side of the frame protocol as the app's code reads and writes it, and runs the app's own
 * simulated board logic (app.signal.ScopeLink, the same as the Demo input) behind a transport:
 * ScopeLink announces itself with device info frames (type 60, plain form) and answers the ping (89)
 * with one, starts streaming waveform frames (61) of the signal it generates once the status frame
 * (80) arrives, follows the channel enables (80, 82), the sample rate (85) and the signal generator
 * frequency (84), answers config reads (90 -> 62), stores config writes (91) and restores the
 * defaults (92). listen(port, deviceType, firmwareVersion) starts it as another board: its device
 * info frames report that firmware type and version (e.g. a Pico W with firmware 14). It gives no
 * "plus" credentials.
 *
 * Transports: TCP on 127.0.0.1 (listen(22483) is the port the app's IP-address setting connects to;
 * listen(0) takes an ephemeral port, e.g. for an mDNS announcement), or any pair of byte streams
 * (serve), e.g. the bulk transfers of Robolectric's ShadowUsbDeviceConnection behind the USB device
 * that usbDevice() describes. pressPanel(code, value) plays the board's front panel: a 3-byte
 * out-of-band code (205-239), sent between frames.
 */
package board;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import app.signal.ScopeLink;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TimeUnit;

public final class BoardStandIn implements Closeable {
    /** The board's USB ids: the vendor / product id the app prefers (UsbSerialManager.findDevice). */
    public static final int USB_VENDOR_ID = 11914;
    public static final int USB_PRODUCT_ID = 10;

    /** Where the board's bytes go (the app's side of the transport). */
    public interface Sink {
        void write(byte[] data) throws Exception;
    }

    /** The types of the frames the app has sent, in order of arrival. */
    public final List<Integer> receivedTypes = Collections.synchronizedList(new ArrayList<>());
    /** The last frame of each type the app has sent. */
    public final Map<Integer, byte[]> lastReceived = new ConcurrentHashMap<>();
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private volatile ServerSocket server;
    /** The firmware type and version the device info frames report (0: ScopeLink's own, 1 and 1). */
    private volatile int deviceType, firmwareVersion;

    /**
     * As listen(port), the board reporting itself as firmware type deviceType (1 Demo, 2 Pico,
     * 3 Pico W) of version firmwareVersion, e.g. 3 and 14 for a Pico W with firmware 14.
     */
    public int listen(int port, int deviceType, int firmwareVersion) throws IOException {
        this.deviceType = deviceType;
        this.firmwareVersion = firmwareVersion;
        return listen(port);
    }

    /**
     * Listens on 127.0.0.1 (port 0: an ephemeral one); returns the port. Each client gets a fresh board.
     * While another board holds the port, waits for it (up to 30 s).
     */
    public int listen(int port) throws IOException {
        long giveUp = System.currentTimeMillis() + 30000;
        ServerSocket bound;
        while (true) {
            ServerSocket socket = new ServerSocket();
            socket.setReuseAddress(true);
            try {
                socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
                bound = socket;
                break;
            } catch (java.net.BindException busy) {
                socket.close();
                if (port == 0 || System.currentTimeMillis() > giveUp) {
                    throw busy;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw busy;
                }
            }
        }
        ServerSocket socket = bound;
        server = socket;
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    client.setTcpNoDelay(true);
                    OutputStream out = client.getOutputStream();
                    serve(client.getInputStream(), data -> {
                        out.write(data);
                        out.flush();
                    }, client);
                } catch (IOException e) {
                    return;
                }
            }
        }, "board-accept");
        accept.setDaemon(true);
        accept.start();
        return socket.getLocalPort();
    }

    /** Runs a board on a pair of streams: what the app sends arrives on fromApp, replies go to toApp. */
    public void serve(InputStream fromApp, Sink toApp) {
        serve(fromApp, toApp, null);
    }

    private void serve(InputStream fromApp, Sink toApp, Closeable resource) {
        Connection connection = new Connection(fromApp, toApp, resource);
        connections.add(connection);
        connection.start();
    }

    /** Sends a front-panel code (205-239) with its signed value to every connected app. */
    public void pressPanel(int code, int value) {
        for (Connection connection : connections) {
            connection.panel.add(new byte[] {(byte) code, 1, (byte) value});
        }
    }

    /** Number of apps connected now. */
    public int connectionCount() {
        int count = 0;
        for (Connection connection : connections) {
            if (connection.alive) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void close() {
        ServerSocket socket = server;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        for (Connection connection : connections) {
            connection.stop();
        }
        connections.clear();
    }

    /**
     * The board as the host's USB stack reports it: a CDC ACM device (a control interface with an
     * interrupt endpoint, a data interface with bulk in / out endpoints).
     */
    public static UsbDevice usbDevice() {
        UsbInterface control = new UsbInterface(0, 0, "CDC control", UsbConstants.USB_CLASS_COMM, 2, 1);
        control.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 16, 10)});
        UsbInterface data = new UsbInterface(1, 0, "CDC data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "board", 0x80, 50);
        configuration.setInterfaces(new Parcelable[] {control, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", USB_VENDOR_ID, USB_PRODUCT_ID,
                UsbConstants.USB_CLASS_MISC, 2, 1, "stand-in", "capture board stand-in", "1.0",
                new UsbConfiguration[] {configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    // UsbDevice requires a serial-number reader; the board reports the one above.
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    /** One app connected: the simulated board and the threads that carry its frames. */
    private final class Connection {
        final InputStream in;
        final Sink out;
        final Closeable resource;
        final LinkedTransferQueue<byte[]> toApp = new LinkedTransferQueue<>();
        final LinkedTransferQueue<byte[]> fromApp = new LinkedTransferQueue<>();
        final ConcurrentLinkedQueue<byte[]> panel = new ConcurrentLinkedQueue<>();
        final List<Thread> threads = new ArrayList<>();
        volatile boolean alive = true;

        Connection(InputStream in, Sink out, Closeable resource) {
            this.in = in;
            this.out = out;
            this.resource = resource;
        }

        void start() {
            threads.add(new Thread(this::runBoard, "board-link"));
            threads.add(new Thread(this::runWriter, "board-writer"));
            threads.add(new Thread(this::runReader, "board-reader"));
            for (Thread thread : threads) {
                thread.setDaemon(true);
                thread.start();
            }
        }

        void stop() {
            alive = false;
            for (Thread thread : threads) {
                thread.interrupt();
            }
            try {
                if (resource != null) {
                    resource.close();
                }
            } catch (IOException ignored) {
            }
        }

        /** The app's simulated board, restarted after a failure as the Demo input does. */
        void runBoard() {
            while (alive) {
                try {
                    new ScopeLink(toApp, fromApp).runLoop();
                } catch (Throwable e) {
                    if (Thread.currentThread().isInterrupted() || e instanceof InterruptedException) {
                        return;
                    }
                }
            }
        }

        /** Board -> app. Frames may come in two parts; panel codes go only between whole frames. */
        void runWriter() {
            int remaining = 0;
            try {
                while (alive) {
                    byte[] data = toApp.poll(10, TimeUnit.MILLISECONDS);
                    if (data != null) {
                        if (remaining == 0 && data.length >= 3 && data[0] == (byte) 0xFF) {
                            remaining = ((data[1] & 255) << 8) | (data[2] & 255);
                            if (data[3] == 60 && deviceType > 0) {
                                // device info: body from byte 6, chip id (4), board id (8), type, version
                                data[18] = (byte) deviceType;
                                data[19] = (byte) firmwareVersion;
                            }
                        }
                        remaining = Math.max(0, remaining - data.length);
                        out.write(data);
                    }
                    if (remaining == 0) {
                        byte[] code;
                        while ((code = panel.poll()) != null) {
                            out.write(code);
                        }
                    }
                }
            } catch (Exception e) {
                stop();
            }
        }

        /** App -> board: splits the stream into frames (0xFF, 2-byte total length, type, ...). */
        void runReader() {
            byte[] pending = new byte[0];
            byte[] chunk = new byte[4096];
            try {
                while (alive) {
                    int count = in.read(chunk);
                    if (count < 0) {
                        break;
                    }
                    byte[] joined = Arrays.copyOf(pending, pending.length + count);
                    System.arraycopy(chunk, 0, joined, pending.length, count);
                    int start = 0;
                    while (start < joined.length) {
                        if (joined[start] != (byte) 0xFF) {
                            start++;
                            continue;
                        }
                        if (joined.length - start < 4) {
                            break;
                        }
                        int length = ((joined[start + 1] & 255) << 8) | (joined[start + 2] & 255);
                        if (length < 6) {
                            start++;
                            continue;
                        }
                        if (joined.length - start < length) {
                            break;
                        }
                        byte[] frame = Arrays.copyOfRange(joined, start, start + length);
                        lastReceived.put(frame[3] & 255, frame);
                        receivedTypes.add(frame[3] & 255);
                        fromApp.put(frame);
                        start += length;
                    }
                    pending = Arrays.copyOfRange(joined, start, joined.length);
                }
            } catch (IOException e) {
                // the app closed the link
            }
            stop();
        }
    }

    /**
     * The board running the USB connection-test sketch instead of the scope firmware (the mode the
     * app's "USB Connection Tests" screen expects): it sends the byte sequence 0, 1, ..., 127, 0, 1,
     * ... without pause from power-on, about 12.8 kB/s (128 bytes every 10 ms, near a 115200-baud
     * serial link), and reads nothing. Bytes sent while the app has no read open are lost; when the
     * app's reader stalls, the transport holds them back (a real UART would drop them). Runs until
     * the returned handle is closed.
     */
    public Closeable serveConnectionTest(Sink toApp) {
        Thread sender = new Thread(() -> {
            byte next = 0;
            while (!Thread.currentThread().isInterrupted()) {
                byte[] chunk = new byte[128];
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = next;
                    next = next == Byte.MAX_VALUE ? 0 : (byte) (next + 1);
                }
                try {
                    toApp.write(chunk);
                    Thread.sleep(10);
                } catch (InterruptedException | java.io.InterruptedIOException e) {
                    return;
                } catch (Exception e) {
                    // Nobody reads yet (or any more): the bytes are lost, as on a serial line.
                }
            }
        }, "board-usb-test");
        sender.setDaemon(true);
        sender.start();
        return sender::interrupt;
    }
}
