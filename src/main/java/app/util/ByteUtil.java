package app.util;

/**
 * Big-endian writers and readers for the device frames (the same byte order PacketBuffer reads),
 * plus the int codes of enums that are passed around as plain ints (ordinal + 1, 0 = none).
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    public static void writeUint8(byte[] buf, int value, int off) {
        buf[off] = (byte) (value & 255);
    }

    public static void writeUint16(byte[] buf, int value, int off) {
        buf[off] = (byte) ((value >> 8) & 255);
        buf[off + 1] = (byte) (value & 255);
    }

    public static void writeInt32(byte[] buf, int value, int off) {
        buf[off] = (byte) ((value >> 24) & 255);
        buf[off + 1] = (byte) ((value >> 16) & 255);
        buf[off + 2] = (byte) ((value >> 8) & 255);
        buf[off + 3] = (byte) (value & 255);
    }

    /** Writes the low 32 bits of value. */
    public static void writeUint32(byte[] buf, long value, int off) {
        writeInt32(buf, (int) value, off);
    }

    /** The offset comes first here, unlike the writers. */
    public static int readInt32(int off, byte[] buf) {
        return ((buf[off] & 255) << 24) | ((buf[off + 1] & 255) << 16) | ((buf[off + 2] & 255) << 8) | (buf[off + 3] & 255);
    }

    public static short readInt16(int off, byte[] buf) {
        return (short) (((buf[off] & 255) << 8) | (buf[off + 1] & 255));
    }

    /** The 0-based position of an enum passed as its int code (1 for the first constant). */
    public static int ordinal(int code) {
        return code - 1;
    }

    /** The value stored in the preferences for an enum code, e.g. "appmode". */
    public static long toBytes(int code) {
        return code - 1;
    }

    /** The cache key of an enum code, the same key as a boxed ordinal(code). */
    public static Object keyOf(int code) {
        return Integer.valueOf(code - 1);
    }
}
