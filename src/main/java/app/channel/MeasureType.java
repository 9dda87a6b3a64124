/*
 * Lists measurement kinds and whether each has min, max and average statistics. The int mask sets
 * min from bit 0, max from bit 1 and average from bit 2; 3 gives min and max, and 7 gives all
 * three.
 */
package app.channel;

public enum MeasureType {

  V_MIN(3),   // (minimum)
  V_MAX(3),   // (maximum)
  V_PP(3 ),  // (peak-to-peak)

  FREQ(7),    // (frequency)
  TIME(7),
  DUTY(7),      // duty cycle
  UNKNOWN(false, false, false);

  public final boolean hasAvg;
  public final boolean hasMin;
  public final boolean hasMax;

  MeasureType(int mask) {
    this((mask & 1) != 0, (mask & 2) != 0, (mask & 4) != 0);
  }

  MeasureType(boolean hasMin, boolean hasMax, boolean hasAvg) {
    this.hasMin = hasMin;
    this.hasMax = hasMax;
    this.hasAvg = hasAvg;
  }
}
