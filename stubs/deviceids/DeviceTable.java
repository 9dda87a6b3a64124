/*
 * Stand-in for outside code: the USB serial driver library's PL2303 id table (the app calls it under
 * the name deviceids.DeviceTable). Entries are vendorId << 16 | productId.
 */
package deviceids;

public final class DeviceTable {
    public static final long[] ids = {
            0x067B2303L, 0x067B23A3L, 0x067B23B3L, 0x067B23C3L, 0x067B23D3L, 0x067B23E3L, 0x067B23F3L
    };

    private DeviceTable() {
    }
}
