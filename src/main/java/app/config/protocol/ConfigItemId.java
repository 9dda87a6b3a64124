/*
 * Value wrapper for an integer item id; two ids are equal when their values match, and the hash is
 * the value itself.
 */
package app.config.protocol;

public final class ConfigItemId {
    public final int value;

    public ConfigItemId(int i6) {
        this.value = i6;
    }

    public final boolean equals(Object obj) {
        return (obj instanceof ConfigItemId) && this.value == ((ConfigItemId) obj).value;
    }

    public final int hashCode() {
        return this.value;
    }

    public final String toString() {
        return "ScoppyConfigItemId(value=" + this.value + ")";
    }
}
