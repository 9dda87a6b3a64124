/*
 * A fixed byte buffer with a read window that starts at startOffset and holds size bytes. write
 * appends after the window, and each read consumes from its front after checking that enough
 * unread bytes remain. compact moves the unread bytes back to index 0 once the window has drifted
 * more than 50 bytes. The first thread that writes becomes the only thread allowed to write.
 */
package app.device;

import app.collections2.CollectionsKt;
import app.util.Check;

public final class PacketBuffer {
   /**
    * 10 * 6400 = 64,000 bytes, shared by the unread data and the space already consumed before
    * compact runs.
    */
   public final byte[] bytes = new byte[10 * 6400];
   public int startOffset;
   public int size;
   /**
    * -1 means no writer has claimed the buffer yet; it is volatile so a claim made on one thread
    * is seen by the others.
    */
   public volatile long ownerThreadId = -1L;

   public final void write(byte[] data, int offset, int length) throws Exception {
      Check.checkNotNull(data, "data");
      if (this.ownerThreadId == -1L) {
         this.ownerThreadId = Thread.currentThread().getId();
      } else if (this.ownerThreadId != Thread.currentThread().getId()) {
         throw new Exception("Receiving data on multiple threads. Not allowed. ThreadId=" + Thread.currentThread().getId() + "}");
      }

      // Appends the data right after the current unread window.
      CollectionsKt.copyBytesInto(this.startOffset + this.size, offset, offset + length, data, this.bytes);
      this.size += length;
   }

   public final void skip(int count) throws Exception {
      int currentSize = this.size;
      if (currentSize < count) {
         throw new Exception("Out of bounds");
      } else {
         this.startOffset += count;
         this.size = currentSize - count;
      }
   }

   /**
    * The bounds are checked once before the loop. Each byte is widened to 0..255, so 0xF0 (-16) is
    * stored as 240.
    */
   public final void readShorts(short[] destBuffer, int count) throws Exception {
      Check.checkNotNull(destBuffer, "destBuffer");
      if (this.size < count) {
         throw new Exception("Out of bounds");
      } else {
         int end = count + 0;

         for(int index = 0; index < end; ++index) {
            int value = this.readByte();
            if (value < 0) {
               value += 256;
            }

            destBuffer[index] = (short)value;
         }
      }
   }

   /**
    * Copies the next count unread bytes into destBuffer and consumes them. The bounds are checked
    * first, as in readShorts.
    */
   public final void readBytes(byte[] destBuffer, int count) throws Exception {
      Check.checkNotNull(destBuffer, "destBuffer");
      if (this.size < count) {
         throw new Exception("Out of bounds");
      } else {
         CollectionsKt.copyBytesInto(0, this.startOffset, this.startOffset + count, this.bytes, destBuffer);
         this.startOffset += count;
         this.size -= count;
      }
   }

   public final byte readByte() throws Exception {
      int currentSize = this.size;
      if (currentSize < 1) {
         throw new Exception("Out of bounds");
      } else {
         int offset = this.startOffset;
         byte value = this.bytes[offset];
         this.startOffset = offset + 1;
         this.size = currentSize - 1;
         return value;
      }
   }

   /**
    * Reads the byte pos places into the window without consuming it.
    */
   public final byte byteAt(int pos) throws Exception {
      int index = this.startOffset + pos;
      if (this.size <= pos) {
         throw new Exception("Out of bounds: pos=" + pos + ", mStartOffset=" + this.startOffset + ", mSize=" + this.size);
      } else {
         return this.bytes[index];
      }
   }

   // Big-endian unsigned 16-bit value
   public final int readShort() throws Exception {
      if (this.size < 2) {
         throw new Exception("Out of bounds");
      } else {
         int offset = this.startOffset;
         byte[] data = this.bytes;
         Check.checkNotNull(data, "bytes");
         // Example: bytes 0x12, 0x34 give 0x1234 = 4660.
         int value = (data[offset + 0] & 255) << 8 | 0 | (data[offset + 1] & 255) << 0;
         this.startOffset += 2;
         this.size -= 2;
         return value;
      }
   }

   // Big-endian 32-bit value
   public final int readInt() throws Exception {
      if (this.size < 4) {
         throw new Exception("Out of bounds");
      } else {
         int offset = this.startOffset;
         byte[] data = this.bytes;
         Check.checkNotNull(data, "bytes");
         // The result is negative when the top bit is set: bytes FF FF FF FF give -1.
         int value = (data[offset + 0] & 255) << 24 | 0 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | (data[offset + 3] & 255) << 0;
         this.startOffset += 4;
         this.size -= 4;
         return value;
      }
   }

   // Big-endian unsigned 32-bit value
   public final long readLong() throws Exception {
      if (this.size < 4) {
         throw new Exception("Out of bounds");
      } else {
         int offset = this.startOffset;
         byte[] data = this.bytes;
         Check.checkNotNull(data, "bytes");
         // The same four bytes as readInt, but masked into a long so that FF FF FF FF gives
         // 4294967295.
         long value = ((long)data[offset + 0] & 255L) << (int)24L | 0L | ((long)data[offset + 1] & 255L) << (int)16L | ((long)data[offset + 2] & 255L) << (int)8L | ((long)data[offset + 3] & 255L) << (int)0L;
         this.startOffset += 4;
         this.size -= 4;
         return value;
      }
   }

   public final int readUnsignedByte() throws Exception {
      int value = this.readByte();
      if (value < 0) {
         value += 256;
      }

      // The value is already 0..255, so the short cast leaves it unchanged.
      return (short)value;
   }

   // Moves the unread bytes back to the start of the buffer
   public final void compact() {
      // An empty buffer just resets the offset. Otherwise data moves only past offset 50: with
      // startOffset 100 and size 20, bytes 100..119 move to 0..19.
      int currentSize = this.size;
      if (currentSize != 0) {
         int offset = this.startOffset;
         if (offset > 50) {
            byte[] data = this.bytes;
            CollectionsKt.copyBytesInto(0, offset, currentSize + offset, data, data);
            this.startOffset = 0;
         }
      } else {
         this.startOffset = 0;
      }

      if (this.size < 0 || this.startOffset < 0) {
         throw new IllegalStateException("trim: mSize=" + this.size + ", mStartOffset=" + this.startOffset);
      }
   }
}
