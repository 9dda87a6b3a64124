package app.descriptor;

/**
 * Encodes an object as a set of named fields, written through the ValueWriter context.
 */
public interface ObjectEncoder extends Encoder {
}
