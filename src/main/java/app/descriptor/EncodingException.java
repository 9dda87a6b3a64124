package app.descriptor;

/**
 * Thrown when a value cannot be encoded, e.g. no encoder fits its type.
 */
public final class EncodingException extends RuntimeException {
    public EncodingException(String message) {
        super(message);
    }

    public EncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
