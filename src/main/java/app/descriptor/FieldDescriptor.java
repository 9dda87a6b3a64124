package app.descriptor;

import androidx.appcompat.widget.z_2;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {
	public final String name;
	public final Map properties;

	public FieldDescriptor(String string2, Map map) {
		this.name = string2;
		this.properties = map;
	}

	public static z_2 builder(String string2) {
		return new z_2(20, string2);
	}

	/**
	 * Has no properties, so it equals any other descriptor with this name and an empty map.
	 */
	public static FieldDescriptor of(String string2) {
		return new FieldDescriptor(string2, Collections.emptyMap());
	}

	/**
	 * Equality and hashCode both cover name and properties, so the same name with different
	 * properties gives unequal descriptors.
	 */
	@Override
	public final boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object instanceof FieldDescriptor) {
			FieldDescriptor other = (FieldDescriptor)object;
			return this.name.equals(other.name) && this.properties.equals(other.properties);
		}
		return false;
	}

	@Override
	public final int hashCode() {
		return this.name.hashCode() * 31 + this.properties.hashCode();
	}

	@Override
	public final String toString() {
		// Prints only the property values, without their keys.
		return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
	}
}
