package app.proto;

import java.io.OutputStream;

/**
 * Helper which discards everything written to it and only counts the number of bytes.
 */
public final class CountingOutputStream extends OutputStream {
  public long count = 0;

  @Override
  public void write(int b) {
    count += 1;
  }

  @Override
  public void write(byte[] b) {
    count += b.length;
  }

  /**
   * Bounds are still checked as a real stream would; the sum check catches int overflow when off +
   * len wraps negative.
   */
  @Override
  public void write(byte[] bytes, int off, int len) {
    if (off < 0 || off > bytes.length || len < 0
        || (off + len) > bytes.length || (off + len) < 0) {
      throw new IndexOutOfBoundsException();
    }

    count += len;
  }
}
