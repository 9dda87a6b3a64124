package app.scope;

/**
 * Equality compares only the raw long value.
 */
public final class BaudRate {
    public final long value;

    public BaudRate(long j) {
        this.value = j;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BaudRate)) {
            return false;
        }
        if (this.value == ((BaudRate) obj).value) {
            return true;
        }
        return false;
    }

    /**
     * Folds the high and low 32 bits together, matching equals on value.
     */
    @Override // java.lang.Object
    public final int hashCode() {
        long j = this.value;
        return ((int) (j >>> 32)) ^ ((int) j);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "BaudRate(value=" + this.value + ")";
    }
}
