/*
 * Stand-in for outside code: the USB serial driver library's CP210x id table (the app calls it under
 * the name deviceids.TraceRenderer). Entries are vendorId << 16 | productId.
 */
package deviceids;

public final class TraceRenderer {
    public static final long[] ids = {
            0x10C4EA60L, 0x10C4EA70L, 0x10C4EA71L, 0x10C4EA80L
    };

    private TraceRenderer() {
    }
}
