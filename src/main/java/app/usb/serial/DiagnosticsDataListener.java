package app.usb.serial;

import drivers.BaseFragment;

import app.util.Check;

import xyz.zenlenex.usb.UsbDiagnosticsActivity;

/**
 * A {@link BaseFragment} implementation that processes incoming serial
 * data during diagnostics runs.
 */
public final class DiagnosticsDataListener implements BaseFragment {

    public final UsbDiagnosticsActivity activity;

    public DiagnosticsDataListener(UsbDiagnosticsActivity host) {
        this.activity = host;
    }

    @Override
    public final void onDataReceived(byte[] receivedData) {
        try {
            UsbDiagnosticsActivity usbDiagnosticsActivity = this.activity;

            int i;
            Check.checkParameter(usbDiagnosticsActivity, "this$0");
            // Data arriving outside a test run is ignored. Setting state to 2 ends the one-second
            // wait in SpeedTestTask.
            if (usbDiagnosticsActivity.running) {
                usbDiagnosticsActivity.state = 2;
                usbDiagnosticsActivity.lastStatus += receivedData.length;
                for (byte b : receivedData) {
                    // Each byte is expected to follow the previous one, wrapping from 127 to 0
                    if (usbDiagnosticsActivity.selectedBaud != -1) {
                        i = usbDiagnosticsActivity.selectedBaud == Byte.MAX_VALUE ? 0 : usbDiagnosticsActivity.selectedBaud + 1;
                        if (i != b) {
                            usbDiagnosticsActivity.lastError++;
                        }
                    }
                    usbDiagnosticsActivity.selectedBaud = b;
                }
                // Stall the reader once for the delay set by the buffer overflow test
                if (usbDiagnosticsActivity.lastUpdateTime > 0) {
                    Thread.sleep(usbDiagnosticsActivity.lastUpdateTime);
                    usbDiagnosticsActivity.lastUpdateTime = 0;
                }
            }
        } catch (Throwable th) {
            // Rethrows checked exceptions such as InterruptedException from sleep unchanged,
            // without wrapping them.
            throw sneakyThrow(th);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
