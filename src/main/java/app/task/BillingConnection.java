package app.task;

import app.util.Check;

/**
 * Class reference used as the owner of top-level callables. Equality and hash depend only on the
 * wrapped Class, so two wrappers of one class compare equal.
 */
public final class BillingConnection implements TraceRenderer {
    public final Class jClass;

    public BillingConnection(Class cls) {
        // jClass must not be null, because hashCode and toString dereference it.
        Check.checkParameterIsNotNull(cls, "jClass");
        this.jClass = cls;
    }

    @Override
    public final Class getJClass() {
        return this.jClass;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof BillingConnection) {
            Class cls = ((BillingConnection) obj).jClass;
            if (Check.areEqual(this.jClass, cls)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.jClass.toString());
        sb.append(" (Kotlin reflection is not available)");
        return sb.toString();
    }
}
