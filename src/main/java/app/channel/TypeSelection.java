/*
 * Pairs a MeasureType with a mutable enabled flag.
 */
package app.channel;

public final class TypeSelection {

    public boolean enabled;
    public final MeasureType type;

    public TypeSelection(MeasureType type, boolean enabled) {
      this.type = type;
      this.enabled = enabled;
    }
}
