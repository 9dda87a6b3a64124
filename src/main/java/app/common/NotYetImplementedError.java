/*
 * An Error whose only constructor sets a fixed message about an unimplemented operation.
 */
package app.common;

public final class NotYetImplementedError extends Error {
    public NotYetImplementedError() {
        super("An operation is not implemented: Not yet implemented");
    }
}
