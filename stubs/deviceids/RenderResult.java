/*
 * Stand-in for outside code: the USB serial driver library's CH34x id table (the app calls it under
 * the name deviceids.RenderResult). Entries are vendorId << 16 | productId.
 */
package deviceids;

public final class RenderResult {
    public static final long[] ids = {
            0x1A867523L, 0x1A865523L, 0x1A867522L
    };

    private RenderResult() {
    }
}
