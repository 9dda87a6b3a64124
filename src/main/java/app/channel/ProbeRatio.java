/*
 * Probe attenuation choices, each with a code, a label and a voltage multiplier; toString shows
 * the label. CUSTOM's multiplier is NaN, so any value scaled by it becomes NaN.
 */
package app.channel;

public enum ProbeRatio {

  X1(0, "1X", 1.0F),         // No probe divider
  X10(10, "10X", 10.0F),
  X100(20, "100X", 100.0F),
  CUSTOM(9999, "Custom", Float.NaN); // User-defined multiplier

  public final int code;
  
  public final String label;   // UI-friendly label
  
  public final float multiplier;

  ProbeRatio(int code, String label, float multiplier) {
    this.code = code;
    this.label = label;
    this.multiplier = multiplier;
  }

  @Override
  public final String toString()
  {
    return this.label;
  }
}
