package app.descriptor;

import java.io.IOException;

/**
 * Writes one value into an encoding context: a ValueWriter for objects, a ValueSink for single
 * values.
 */
public interface Encoder {
    void encode(Object value, Object context) throws IOException;
}
