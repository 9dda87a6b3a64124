/*
 * A closed integer range with step 1, which is empty when first exceeds last; EMPTY is 1..0.
 * equals and hashCode treat every empty range as one value.
 */
package range.core;

public final class IntRange extends IntProgression {

  public static final IntRange EMPTY;

  static {
    IntRange intRange = new IntRange(1, 0);
    EMPTY = intRange;
  }

  public IntRange(int start, int endInclusive) {
    super(start, endInclusive, 1);
  }

  @Override
  public final boolean equals(Object other) {
    if (other instanceof IntRange) {
      // Two empty ranges are equal whatever their bounds, so 5..2 equals 1..0; otherwise both ends
      // must match.
      if (!isEmpty() || !((IntRange) other).isEmpty()) {
        IntRange otherRange = (IntRange) other;
        int otherStart = otherRange.first;
        int thisStart = this.first;
        if (thisStart != otherStart) {
          return false;
        }
        int otherEnd = otherRange.last;
        int thisEnd = this.last;
        if (thisEnd != otherEnd) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    if (isEmpty()) {
      // Returning -1 for every empty range keeps hashCode consistent with equals.
      return -1;
    }
    return (this.first * 31) + this.last;
  }

  public final boolean isEmpty() {
    return this.first > this.last;
  }

  @Override
  public final String toString() {
    // Empty ranges still print their bounds, for example "1..0".
    return this.first + ".." + this.last;
  }
}
