package app.callbacks;

import app.usb.serial.SpeedTestTask;
import app.usb.serial.UsbSerialListener;
import app.usb.serial.UsbSerialManager;
import drivers.ProbeSettingsDialogFragment;
import util.BackgroundExecutor;
import xyz.zenlenex.usb.UsbDiagnosticsActivity;

/**
 * Status listener of the USB connection tests (kind 1, the only kind created). Once the port is
 * open the tests run on a background thread (SpeedTestTask kind 1 sleeps for about 25 s); messages
 * go to the debug view and errors to the log view.
 */
public final class ActivityListener implements UsbSerialListener {
    public final UsbDiagnosticsActivity activity;
    public final int kind;

    public ActivityListener(UsbDiagnosticsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onConnected(UsbSerialManager usbSerialManager, ProbeSettingsDialogFragment port) {
        activity.postDebugMessage("Connected: vid=" + port.device.getVendorId() + ", pid=" + port.device.getProductId());
        BackgroundExecutor.executor.execute(new SpeedTestTask(activity, 1));
    }

    @Override
    public final void onDisconnected(UsbSerialManager usbSerialManager) {
        activity.postDebugMessage("Disconnected");
    }

    @Override
    public final void onError(UsbSerialManager usbSerialManager, String errorMessage) {
        activity.postLogMessage("Error: " + errorMessage);
    }

    @Override
    public final void onMessage(UsbSerialManager usbSerialManager, String message) {
        activity.postDebugMessage(message);
    }
}
