package app.descriptor;

/**
 * Encodes an object as one plain value, written through the ValueSink context.
 */
public interface TypeEncoder extends Encoder {
}
