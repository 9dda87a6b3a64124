/*
 * Value object that pairs a field name with an unmodifiable map of annotation properties keyed by
 * annotation type, built either directly with of or through Builder. Equality and the hash code
 * cover both the name and the properties, so two descriptors match only when they have the same
 * annotations.
 */
package app.descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
	public final String name;
	public final Map properties;

	public FieldDescriptor(String string2, Map map) {
		this.name = string2;
		this.properties = map;
	}

	public static Builder builder(String string2) {
		return new Builder(string2);
	}

	/**
	 * Collects a field's properties, keyed by annotation type; a later property of the same type
	 * replaces the earlier one.
	 */
	public static final class Builder {
		public final String name;
		/**
		 * Stays null until the first property is added, so a builder with no properties builds
		 * with an empty map; builder("x").build() therefore equals of("x").
		 */
		public Map properties = null;

		public Builder(String name) {
			this.name = name;
		}

		public Builder withProperty(Annotation property) {
			if (this.properties == null) {
				this.properties = new HashMap();
			}
			this.properties.put(property.annotationType(), property);
			return this;
		}

		/**
		 * Copies the map before wrapping it, so later withProperty calls on the same builder don't
		 * change descriptors already built.
		 */
		public FieldDescriptor build() {
			return new FieldDescriptor(this.name, this.properties == null
					? Collections.emptyMap()
					: Collections.unmodifiableMap(new HashMap(this.properties)));
		}
	}

	public static FieldDescriptor of(String string2) {
		return new FieldDescriptor(string2, Collections.emptyMap());
	}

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
		// Combines the name and property hashes, so it stays consistent with equals, which
		// compares the same two fields.
		return this.name.hashCode() * 31 + this.properties.hashCode();
	}

	@Override
	public final String toString() {
		// Lists only the annotation values, not their type keys.
		return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
	}
}
