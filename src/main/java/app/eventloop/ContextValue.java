package app.eventloop;

/**
 * The handlers attached to a not yet completed job (held by an ActiveContext).
 */
public interface ContextValue {
}
