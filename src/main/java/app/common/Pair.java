/*
 * Serializable holder of two possibly null objects in final fields. Equality compares each
 * component through Check.areEqual, and it prints as (first, second).
 */
package app.common;

import java.io.Serializable;

import app.util.Check;

public final class Pair implements Serializable {
    public final Object first, second;

    public Pair(Object first, Object second) {
        super();
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Pair)) return false;
        Pair other = (Pair) o;
        if (!Check.areEqual(first, other.first)) return false;
        return Check.areEqual(second, other.second);
    }

    @Override
    public final int hashCode() {
        // Combines the components as 31 times hash(first) plus hash(second), with null counted as
        // 0; first hash 2 and second hash 5 give 0*31+2 = 2, then 2*31+5 = 67.
        int result = 0;
        result = result * 31 + (first != null ? first.hashCode() : 0);
        return result * 31 + (second != null ? second.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "(" + first + ", " + second + ')';
    }
}
