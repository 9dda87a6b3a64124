package app.eventloop;

/**
 * State of a job that has not completed yet: whether it is active, and the handlers attached to it.
 */
public interface ActiveContext {
    boolean isActive();

    ContextValue getContext();
}
