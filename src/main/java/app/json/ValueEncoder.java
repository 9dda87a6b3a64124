package app.json;

import java.io.IOException;

import app.descriptor.TypeEncoder;
import app.descriptor.ValueSink;

/**
 * Kind 0 writes obj as a String, and any other kind writes it as a Boolean. A mismatched obj
 * throws ClassCastException.
 */
public final class ValueEncoder implements TypeEncoder {
    public final int kind;

    public ValueEncoder(int i) {
        this.kind = i;
    }

    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        switch (this.kind) {
            case 0:
                ((ValueSink) obj2).value((String) obj);
                return;
            default:
                ((ValueSink) obj2).value(((Boolean) obj).booleanValue());
                return;
        }
    }
}
