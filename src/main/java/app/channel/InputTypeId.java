/*
 * Wraps an int input type id as a map key. Equality and hashCode depend only on the value, so a
 * new instance finds entries stored under an equal id.
 */
package app.channel;

public final class InputTypeId {

  public final int value;

  @Override
  public final boolean equals(Object other) {
    boolean equal;
    int thisValue;
    if (other instanceof InputTypeId) {
      thisValue = ((InputTypeId)other).value;
      if (this.value == thisValue) {
        equal = true;
        return equal;
      }
    }

    equal = false;
    return equal;
  }

  @Override
  public final int hashCode() {
    return this.value;
  }

  @Override
  public final String toString() {
    return "InputType(value=" + this.value + ")";
  }

  public InputTypeId(int value) {
    this.value = value;
  }
}
