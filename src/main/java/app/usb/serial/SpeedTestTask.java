/*
 * Performs one of two blocking jobs for UsbDiagnosticsActivity, chosen by the kind given to the
 * constructor. Kind 0 asks the activity's UsbSerialManager for a device and opens it, or logs
 * every attached device when none is supported. Any other kind drives the measurement: it resets
 * counters on the activity, lets DiagnosticsDataListener update them from received bytes while
 * running is true, sleeps for fixed windows and then turns the counters into rates and error
 * percentages. The two classes work together only through the activity's fields running, state,
 * selectedBaud, lastStatus, lastError and lastUpdateTime. Checked exceptions such as
 * InterruptedException from sleeping are rethrown unchecked.
 */
package app.usb.serial;

import android.hardware.usb.UsbDevice;

import java.util.Arrays;
import java.util.Iterator;

import app.util.Check;

import xyz.zenlenex.usb.UsbDiagnosticsActivity;

/**
 * Background tasks of {@link UsbDiagnosticsActivity}. Kind 0 looks for a
 * supported USB serial device and opens it; any other kind runs the speed
 * test and the buffer overflow test and then disconnects.
 */
public final class SpeedTestTask implements Runnable {

    public final int kind;
    public final UsbDiagnosticsActivity activity;

    public SpeedTestTask(UsbDiagnosticsActivity host, int type) {
        this.kind = type;
        this.activity = host;
    }

    @Override
    public final void run() {
        try {
            int state = kind;
            UsbDiagnosticsActivity usbDiagnosticsActivity = this.activity;

            switch (state) {
                default:
                    UsbDiagnosticsActivity usbDiagnosticsActivity2 = usbDiagnosticsActivity;
                    Check.checkParameter(usbDiagnosticsActivity2,
                            "this$0");
                    usbDiagnosticsActivity2.postConfigMessage("Waiting for incoming data...\n");
                    // A new run waits for new data: state was left at 2 by the previous run.
                    usbDiagnosticsActivity2.state = 1;
                    // The data listener ignores every chunk while running is false; once it is
                    // true, the first chunk sets state to 2, which ends the wait loop below.
                    usbDiagnosticsActivity2.running = true;

                    // Wait max 1s to detect incoming data
                    long tMax = System.currentTimeMillis() + 1000L;
                    // Polls every 10 ms and leaves at the 1 s deadline or as soon as the listener
                    // reports data, whichever comes first.
                    while (System.currentTimeMillis() < tMax && usbDiagnosticsActivity2.state == 1) {
                        Thread.sleep(10L);
                    }

                    // State still at 1 means no chunk arrived within the second; the job then logs
                    // and ends without running either test or disconnecting.
                    if (usbDiagnosticsActivity2.state == 1)
                        usbDiagnosticsActivity2.postLogMessage(
                                "Aborting test. Did not receive any data. Check connection and baud rate setting.");
                    else {
                        usbDiagnosticsActivity2.running = false;
                        usbDiagnosticsActivity2
                                .postConfigMessage(
                                        "Starting speed test. Please wait for test to complete (10 seconds) ...");
                        usbDiagnosticsActivity2.running = true;
                        // With selectedBaud at -1 the listener skips the sequence check for the
                        // first byte, which has no predecessor; lastStatus counts received bytes
                        // and lastError counts bytes that do not follow their predecessor.
                        usbDiagnosticsActivity2.selectedBaud = -1;
                        usbDiagnosticsActivity2.lastStatus = 0;
                        usbDiagnosticsActivity2.lastError = 0;
                        // With lastUpdateTime at 0 the listener never stalls during the speed
                        // test.
                        usbDiagnosticsActivity2.lastUpdateTime = 0L;
                        usbDiagnosticsActivity2.running = true;
                        long j = System.currentTimeMillis();
                        // The listener does the counting during these 10 seconds; the elapsed time
                        // is measured rather than assumed.
                        Thread.sleep(10000L);
                        usbDiagnosticsActivity2.running = false;
                        j = System.currentTimeMillis() - j;
                        usbDiagnosticsActivity2.postConfigMessage("Done\n");
                        usbDiagnosticsActivity2
                                .postConfigMessage("Bytes received: " + usbDiagnosticsActivity2.lastStatus);
                        float speed = (float) usbDiagnosticsActivity2.lastStatus;
                        float kilo = (float) 1024;
                        // j / 1000 is integer division, so 10523 ms becomes 10 s. Example: 1024000
                        // bytes in 10 s gives 1024000/1024/10 = 100.00 kB/s and 1024000*8/1024/10
                        // = 800.00 kbits/s.
                        float sec = (float) (j / 1000);
                        float bits = (float) usbDiagnosticsActivity2.lastStatus * 8 / kilo / sec;
                        String s = "%.2f kB/s, %.2f kbits/s ";
                        Object[] args = Arrays.copyOf(
                                new Object[]{Float.valueOf(speed / kilo / sec), Float.valueOf(bits)}, 2);
                        String formatted = String.format(s, args);
                        Check.checkExpression(formatted, "format(format, *args)");
                        usbDiagnosticsActivity2.postConfigMessage("Transfer rate: " + formatted);
                        // errorCount keeps the speed-test total, because lastError is reset before
                        // the overflow test and both totals feed the final verdict.
                        int errorCount = usbDiagnosticsActivity2.lastError;
                        float spectrum = (float) usbDiagnosticsActivity2.lastError;
                        float hundred = (float) 100;
                        // Percentage of bytes that broke the sequence, e.g. 512 errors in 1024000
                        // bytes gives 512*100/1024000 = 0.050 percent.
                        spectrum = spectrum * hundred / usbDiagnosticsActivity2.lastStatus;
                        String spectrumFormat = "%.3f";
                        args = Arrays.copyOf(new Object[]{spectrum}, 1);
                        String formattedSpectrum = String.format(spectrumFormat, args);
                        Check.checkExpression(formattedSpectrum, "format(format, *args)");
                        usbDiagnosticsActivity2.postConfigMessage("Error rate: " + formattedSpectrum + "%");
                        usbDiagnosticsActivity2
                                .postConfigMessage(
                                        "\nStarting buffer overflow test. Please wait for test to complete (approx. 15 seconds) ...");
                        usbDiagnosticsActivity2.running = true;
                        usbDiagnosticsActivity2.selectedBaud = -1;
                        usbDiagnosticsActivity2.lastStatus = 0;
                        usbDiagnosticsActivity2.lastError = 0;
                        usbDiagnosticsActivity2.lastUpdateTime = 0L;
                        usbDiagnosticsActivity2.running = true;
                        // Ten rounds of 1.4 s each, about 14 s in all: round n asks the listener
                        // for one stall of n*100 ms, from 100 ms up to 1000 ms. The listener
                        // performs the stall on its next chunk and then clears it, so reads pause
                        // while the device keeps sending, and lost bytes show up as sequence
                        // errors.
                        int j2 = 1;
                        while (j2 < 11) {
                            int i2 = j2;
                            j2++;
                            i2 = i2 * 100;
                            usbDiagnosticsActivity2.lastUpdateTime = i2;
                            i2 = 1400;
                            Thread.sleep(i2);
                        }
                        usbDiagnosticsActivity2.running = false;
                        usbDiagnosticsActivity2.postConfigMessage("Done\n");
                        // Integer division truncates: 1500000 bytes reports 1464 kB and 11718
                        // kbits.
                        int lastStatus = usbDiagnosticsActivity2.lastStatus / 1024;
                        int transfers = usbDiagnosticsActivity2.lastStatus * 8 / 1024;
                        String s2 = "%d kB, %d kbits";
                        args = Arrays.copyOf(new Object[]{lastStatus, transfers}, 2);
                        String formatted2 = String.format(s2, args);
                        Check.checkExpression(formatted2, "format(format, *args)");
                        usbDiagnosticsActivity2.postConfigMessage("Data transferred: " + formatted2);
                        int sec2 = usbDiagnosticsActivity2.lastError;
                        spectrum = usbDiagnosticsActivity2.lastError * hundred / usbDiagnosticsActivity2.lastStatus;
                        s2 = "%.3f";
                        args = Arrays.copyOf(new Object[]{Float.valueOf(spectrum)}, 1);
                        formatted2 = String.format(s2, args);
                        Check.checkExpression(formatted2, "format(format, *args)");
                        usbDiagnosticsActivity2.postConfigMessage("Error rate: " + formatted2 + "%");
                        usbDiagnosticsActivity2.postConfigMessage("\n");
                        // A single error in either test is tolerated; the warning appears only
                        // when one test counted two or more.
                        if (errorCount > 1 || sec2 > 1) {
                            usbDiagnosticsActivity2
                                    .postConfigMessage(
                                            "Data transfer errors were detected. Scoppy may not work correctly.");
                        } else {
                            usbDiagnosticsActivity2
                                    .postConfigMessage(
                                            "No data transfer errors were detected.");
                        }
                        UsbSerialManager usbSerialManager2 = usbDiagnosticsActivity2.mEasyUsbSerial;
                        if (usbSerialManager2 != null) {
                            // Closing the port here ends the run and fires onDisconnected on the
                            // manager's listener, if one is set.
                            usbSerialManager2.disconnect();
                        } else {
                            Check.throwUninitialized(
                                    "mEasyUsbSerial");
                            throw null;
                        }
                    }
                    break;

                case 0:
                    Check.checkParameter(usbDiagnosticsActivity, "this$0");
                    UsbSerialManager usbSerialManager = usbDiagnosticsActivity.mEasyUsbSerial;
                    String str;
                    if (usbSerialManager != null) {
                        // findDevice prefers the device already open, then the preferred vendor
                        // and product pair, then any supported device.
                        UsbDevice usbDevice2 = usbSerialManager.findDevice();
                        if (usbDevice2 != null) {
                            usbDiagnosticsActivity.postConfigMessage("Found USB serial device: " + usbDevice2.getDeviceName());
                            UsbSerialManager usbSerialManager3 = usbDiagnosticsActivity.mEasyUsbSerial;
                            if (usbSerialManager3 != null) {
                                // Success or failure of the open is reported through the manager's
                                // UsbSerialListener, not to this task.
                                usbSerialManager3.openDevice(usbDevice2);
                            } else {
                                Check.throwUninitialized("mEasyUsbSerial");
                                throw null;
                            }
                        } else {
                            usbDiagnosticsActivity.postLogMessage("Cannot find a supported USB serial device.");
                            str = "mEasyUsbSerial";
                            UsbSerialManager usbSerialManager4 = usbDiagnosticsActivity.mEasyUsbSerial;
                            if (usbSerialManager4 != null) {
                                // Every attached device is listed, supported or not, to help
                                // explain why none matched; returning here has the same effect as
                                // the break below.
                                Iterator iterator = usbSerialManager4.getUsbManager().getDeviceList().values().iterator();
                                while (iterator.hasNext()) {
                                    UsbDevice usbDevice = (UsbDevice) iterator.next();
                                    usbDiagnosticsActivity.postLogMessage("Found " + usbDevice);
                                }
                                return;
                            } else {
                                Check.throwUninitialized(str);
                                throw null;
                            }
                        }
                        break;
                    } else {
                        Check.throwUninitialized("mEasyUsbSerial");
                        throw null;
                    }
            }
        } catch (Throwable th) {
            // sneakyThrow rethrows the caught Throwable unchanged, including checked ones, without
            // run having to declare them.
            throw sneakyThrow(th);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
