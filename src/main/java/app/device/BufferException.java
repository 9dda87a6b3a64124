/*
 * Checked exception whose constructor hands its message to Exception and then passes it to
 * Check.checkNotNull.
 */
package app.device;

import app.util.Check;

public final class BufferException extends Exception {
   public BufferException(String msg) {
      super(msg);
      Check.checkNotNull(msg, "msg");
   }
}
