/*
 * Steps an int from first toward last by step and stops when the value equals last. hasNext is
 * computed once in the constructor and cleared only by nextInt.
 */
package range.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class IntRangeIterator implements Iterator {

  public final int last;

  public int next;

  public boolean hasNext;

  public final int step;

  public IntRangeIterator(int first, int last, int step) {
    super();
    this.step = step;
    this.last = last;
    // When first is already past last in the direction of step, next starts at last and hasNext is
    // false.
    this.next =
        step > 0
            ? first <= last ? first : last
            : first >= last ? first : last;
    boolean hasNextValue;
    if (step > 0) {
      hasNextValue = first <= last;
    } else {
      hasNextValue = first >= last;
    }
    this.hasNext = hasNextValue;
  }

  public final Object nextBoxed() {
    return nextInt();
  }

  /**
   * Returns the current value, then either clears hasNext when that value equals last or moves on
   * by step. For first 1, last 5 and step 2 it yields 1, 3 and 5. This requires last to equal
   * first plus a whole number of steps; otherwise the value passes last and hasNext stays true.
   */
  public final int nextInt() {
    int value = this.next;
    if (value == this.last) {
      if (!this.hasNext) {
        // Reached on a call after the last value, or on an empty progression, where next equals
        // last and hasNext is already false.
        throw new NoSuchElementException();
      }
      this.hasNext = false;
    } else {
      this.next = this.step + value;
    }
    return value;
  }

  public final void throwReadOnly() {
    throw new UnsupportedOperationException("Operation is not supported for read-only collection");
  }

  @Override
  public final boolean hasNext() {
    return this.hasNext;
  }

  @Override
  public final Object next() {
    return nextBoxed();
  }

  /**
   * The iterator is read-only, so throwReadOnly raises UnsupportedOperationException.
   */
  @Override
  public final void remove() {
    throwReadOnly();
    throw null;
  }
}
