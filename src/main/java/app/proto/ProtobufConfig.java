package app.proto;

import java.lang.annotation.Annotation;

/**
 * A Protobuf setting built in code rather than read from an annotated field.
 */
public final class ProtobufConfig implements Protobuf {
    public final int tag;
    public final IntEncoding encoding;

    public ProtobufConfig(int tag, IntEncoding encoding) {
        this.tag = tag;
        this.encoding = encoding;
    }

    @Override
    public int tag() {
        return this.tag;
    }

    @Override
    public IntEncoding intEncoding() {
        return this.encoding;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return Protobuf.class;
    }

    // As for annotations, equal when both settings match.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Protobuf)) {
            return false;
        }
        Protobuf other = (Protobuf) o;
        return this.tag == other.tag() && this.encoding.equals(other.intEncoding());
    }

    // Computed the way Annotation.hashCode specifies.
    @Override
    public int hashCode() {
        return ((127 * "tag".hashCode()) ^ this.tag) + ((127 * "intEncoding".hashCode()) ^ this.encoding.hashCode());
    }

    @Override
    public String toString() {
        return "@app.proto.Protobuf(tag=" + this.tag + ", intEncoding=" + this.encoding + ')';
    }
}
