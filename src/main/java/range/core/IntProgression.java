package range.core;

import java.util.Iterator;

/**
 * The ints from first to last in steps of step (Kotlin's IntProgression, base of IntRange). last
 * is the last value actually reached: 1..10 step 4 ends at 9.
 */
public class IntProgression implements Iterable {

  public final int first;

  public final int last;

  public final int step;

  public IntProgression(int start, int endInclusive, int step) {
    if (step == 0) {
      throw new IllegalArgumentException("Step must be non-zero.");
    }
    if (step == Integer.MIN_VALUE) {
      throw new IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.");
    }
    this.first = start;
    this.last = lastElement(start, endInclusive, step);
    this.step = step;
  }

  // The last value of the progression not beyond end; end itself when the range is empty.
  private static int lastElement(int start, int end, int step) {
    if (step > 0) {
      return start >= end ? end : end - differenceModulo(end, start, step);
    }
    return start <= end ? end : end + differenceModulo(start, end, -step);
  }

  // (a - b) mod m, kept in 0..m-1 for any signs.
  private static int differenceModulo(int a, int b, int m) {
    return mod(mod(a, m) - mod(b, m), m);
  }

  private static int mod(int a, int m) {
    int r = a % m;
    return r >= 0 ? r : r + m;
  }

  @Override
  public Iterator iterator() {
    return new IntRangeIterator(this.first, this.last, this.step);
  }
}
