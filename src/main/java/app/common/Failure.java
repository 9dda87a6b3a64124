/*
 * Wraps a Throwable in a serializable value. Two Failures are equal when Check.areEqual judges
 * their exceptions equal. The hash is the exception's hash, and toString shows the exception
 * inside Failure(...).
 */
package app.common;

import java.io.Serializable;

import app.util.Check;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        super();
        Check.checkNotNullParameter(exception, "exception");
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof Failure && Check.areEqual(exception, ((Failure) o).exception);
    }

    @Override
    public final int hashCode() {
        return exception.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + exception + ')';
    }
}
