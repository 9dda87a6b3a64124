/*
 * Stand-in for outside code: the USB serial driver library's FTDI id table (the app calls it under
 * the name deviceids.DeviceFilter). Part of the small replacement driver in stubs/.
 */
package deviceids;

import android.hardware.usb.UsbDevice;

/** FTDI vendor 0x0403 with the FT232R, FT2232, FT4232H, FT232H and FT-X product ids. */
public final class DeviceFilter {
    public static final long[] ids = {
            0x04036001L, 0x04036010L, 0x04036011L, 0x04036014L, 0x04036015L
    };

    private DeviceFilter() {
    }

    public static boolean matches(UsbDevice device) {
        long key = ((long) device.getVendorId() << 16) | device.getProductId();
        for (long id : ids) {
            if (id == key) {
                return true;
            }
        }
        return false;
    }
}
