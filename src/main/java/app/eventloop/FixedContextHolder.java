/*
 * Wraps a fixed ContextValue behind ActiveContext: getContext returns the value given to the
 * constructor, isActive always reports false, and toString keeps Object's default.
 */
package app.eventloop;

public final class FixedContextHolder implements ActiveContext {
    /**
     * The wrapped context.
     */
    public final ContextValue context;

    public FixedContextHolder(ContextValue context) {
        this.context = context;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    /**
     * Gets the wrapped context.
     */
    @Override
    public final ContextValue getContext() {
        return this.context;
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
