package app.descriptor;

import java.io.IOException;

/**
 * Context an ObjectEncoder writes its fields into; each call adds one named field.
 */
public interface ValueWriter {
    ValueWriter add(FieldDescriptor field, Object value) throws IOException;

    ValueWriter add(FieldDescriptor field, long value) throws IOException;
}
