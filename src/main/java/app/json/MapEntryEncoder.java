package app.json;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import app.descriptor.EncodingException;
import app.descriptor.ObjectEncoder;
import app.descriptor.ValueWriter;
import app.proto.ProtobufEncoder;

/**
 * The kind, chosen in the constructor, selects the behaviour. Kind 1 writes a map entry as a key
 * field and a value field; every other kind rejects the object.
 */
public final class MapEntryEncoder implements ObjectEncoder {
    public final int kind;

    public MapEntryEncoder(int i) {
        this.kind = i;
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        switch (this.kind) {
            // Used as the encoder of last resort. It always throws, and the message names the
            // object's class, so obj must not be null.
            case 0: {
                ValueWriter valueWriter = (ValueWriter) obj2;
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            }
            // obj must be a Map.Entry. The key is written before the value, under the fixed key
            // and value descriptors.
            case 1: {
                Map.Entry entry = (Map.Entry) obj;
                ValueWriter valueWriter = (ValueWriter) obj2;
                Charset charset = ProtobufEncoder.UTF_8;
                Object key = entry.getKey();
                valueWriter.add(ProtobufEncoder.KEY_DESCRIPTOR, key);
                valueWriter.add(ProtobufEncoder.VALUE_DESCRIPTOR, entry.getValue());
                return;
            }
            // Any kind other than 0 and 1 behaves like kind 0.
            default: {
                ValueWriter valueWriter = (ValueWriter) obj2;
                throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
            }
        }
    }
}
