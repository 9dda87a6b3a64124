package app.descriptor;

import java.io.IOException;

/**
 * Context a TypeEncoder writes its single value into.
 */
public interface ValueSink {
    ValueSink value(String value) throws IOException;

    ValueSink value(boolean value) throws IOException;
}
