package app.device;

import checks.Check;

/**
 * Exception whose message must not be null.
 */
public final class BufferException extends Exception {
   public BufferException(String msg) {
      super(msg);
      Check.checkNotNull(msg, "msg");
   }
}
