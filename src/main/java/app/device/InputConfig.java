/*
 * A pair of an input type code and a name, with equality, hash and text all derived from both
 * fields.
 */
package app.device;

import java.util.Objects;

public final class InputConfig {
	public final int type;
	public final String name;

	public InputConfig(int type, String name) {
		this.type = type;
		this.name = name;
	}

	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		} else if (!(other instanceof InputConfig)) {
			return false;
		} else {
			InputConfig var2 = (InputConfig) other;
			if (!(this.type == var2.type)) {
				return false;
			} else {
				return Objects.equals(this.name, var2.name);
			}
		}
	}

	@Override
	public final int hashCode() {
		// name must not be null, because its hashCode is called directly. Objects that are equal
		// share type and name, so their hashes match.
		return this.name.hashCode() + this.type * 31;
	}

	@Override
	public final String toString() {
		return "InputConfig(inputType=" + String.valueOf("InputType(value=" + this.type + ")") + ", name=" + this.name + ")";
	}
}
