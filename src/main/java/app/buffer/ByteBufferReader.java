package app.buffer;

import java.nio.ByteBuffer;

/**
 * Base class for readers of a region of a ByteBuffer that starts at base and is limit bytes long.
 */
public abstract class ByteBufferReader {
	public ByteBuffer buffer;
	public int base;
	public int limit;
	public int cursor;

	public ByteBufferReader () {
	}

	/**
	 * Reads at absolute index base + offset, in the buffer's byte order, without moving its
	 * position; an offset at or past limit yields 0. For example, with base 16 and limit 4,
	 * readShort(2) reads bytes 18 and 19, and readShort(4) returns 0.
	 */
	public final int readShort(int n10) {
		int n11 = this.limit;
		if (n10 >= n11) {
			return 0;
		}
		return this.buffer.getShort(this.base + n10);
	}
}
