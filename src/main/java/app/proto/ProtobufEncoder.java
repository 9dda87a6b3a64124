/*
 * Writes objects in the protocol-buffer wire format. Each field is a varint key (field number
 * shifted left by three, or'ed with the wire type) followed by its payload. encodeValue picks the
 * encoding from the value's runtime type, then tries registered per-class object and value
 * encoders, enum numbers, and finally the fallback encoder. Nested messages are encoded twice:
 * once into a CountingOutputStream to learn their length, then for real after the length prefix.
 * Field numbers and int encodings come from the ProtobufConfig stored in each FieldDescriptor's
 * properties.
 */
package app.proto;

import app.descriptor.EncodingException;
import app.descriptor.FieldDescriptor;
import app.descriptor.ObjectEncoder;
import app.descriptor.TypeEncoder;
import app.descriptor.ValueWriter;
import app.json.MapEntryEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Map;

public final class ProtobufEncoder implements ValueWriter {
  public static final Charset UTF_8 = Charset.forName("UTF-8");
  public static final FieldDescriptor KEY_DESCRIPTOR;

  public static final FieldDescriptor VALUE_DESCRIPTOR;

  public static final MapEntryEncoder MAP_ENTRY_ENCODER;

  static {
    // Map entries are written as nested messages whose key is field 1 and value is field 2, both
    // with the default int encoding.
    final FieldDescriptor.Builder keyBuilder = FieldDescriptor.builder("key");
    final IntEncoding encoding = IntEncoding.DEFAULT;
    keyBuilder.withProperty(new ProtobufConfig(1, encoding));
    KEY_DESCRIPTOR = keyBuilder.build();
    final FieldDescriptor.Builder valueBuilder = FieldDescriptor.builder("value");
    valueBuilder.withProperty(new ProtobufConfig(2, encoding));
    VALUE_DESCRIPTOR = valueBuilder.build();
    MAP_ENTRY_ENCODER = new MapEntryEncoder(1);
  }

  /**
   * Not final because encodeNested points it at a counting stream while measuring and then
   * restores it.
   */
  public OutputStream out;
  public final Map objectEncoders;
  public final Map valueEncoders;
  /**
   * Used for any value that no earlier branch of encodeValue handles.
   */
  public final ObjectEncoder fallbackEncoder;

  public ProtobufEncoder(
    final ByteArrayOutputStream out,
    final Map objectEncoders,
    final Map valueEncoders,
    final ObjectEncoder fallbackEncoder) {
    this.out = out;
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  /**
   * Reads the field number from the ProtobufConfig stored under the Protobuf key; a field without
   * one throws EncodingException.
   */
  public static int getFieldNumber(final FieldDescriptor field) {
    final Protobuf annotation = (Protobuf) field.properties.get(Protobuf.class);
    if (annotation == null) throw new EncodingException("Field has no @Protobuf config");
    return ((ProtobufConfig) annotation).tag;
  }

  /**
   * Encodes a value and returns itself.
   *
   * @throws EncodingException
   */
  public ProtobufEncoder encodeValue(
    final FieldDescriptor field, final Object value, final boolean skipDefault)
    throws IOException {

    // A null value writes nothing, even when skipDefault is false.
    if (value == null) {
      return this;
    }

    if (value instanceof CharSequence) {
      final CharSequence asCharSequence = (CharSequence) value;
      if (skipDefault && asCharSequence.length() == 0) {
        return this;
      }

      final byte[] bytes = asCharSequence.toString().getBytes(UTF_8);
      // Example: field 1 holding "hi" writes key 10 ((1 << 3) | 2), then length 2, then the two
      // UTF-8 bytes; the length counts bytes, not chars.
      this.writeVarInt32((getFieldNumber(field) << 3) | 2);
      this.writeVarInt32(bytes.length);
      this.out.write(bytes);
      return this;
    } else if (value instanceof Collection) {
      // override skip default to write all items in collection
      for (Object o : (Collection<?>) value) {
        // Each element is written as its own field occurrence, not packed; a null element writes
        // nothing.
        this.encodeValue(field, o, false);
      }
      return this;
    } else if (value instanceof Map) {
      for (Object o : ((Map<?, ?>) value).entrySet()) {
        // Each entry becomes a nested message through MAP_ENTRY_ENCODER, and the false flag means
        // an entry that encodes to zero bytes is still written.
        this.encodeNested(MAP_ENTRY_ENCODER, field, o, false);
      }
      return this;
    } else if (value instanceof Double) {
      final double v = (double) value;
      // With skipDefault set, -0.0 equals 0 and is skipped like 0.0, while NaN never equals 0 and
      // is always written.
      if (!skipDefault || v != 0) {
        this.writeVarInt32((getFieldNumber(field) << 3) | 1);
        this.out.write(
          ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(v).array()
          );
      }
      return this;
    } else if (value instanceof Float) {
      final float v = (float) value;
      if (!skipDefault || v != 0) {
        this.writeVarInt32((getFieldNumber(field) << 3) | 5);
        this.out.write(
          ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(v).array()
        );
      }
      return this;
    } else if (value instanceof Number) {
      // Any other Number, such as Integer or Long, takes the 64-bit path; a negative int under the
      // default encoding is sign-extended and takes ten bytes.
      this.encodeInt64(field, ((Number) value).longValue(), skipDefault);
      return this;
    } else if (value instanceof Boolean) {
      this.encodeInt32(field, (Boolean) value ? 1 : 0, skipDefault);
      return this;
    } else if (value instanceof byte[]) {
      final byte[] v = (byte[]) value;
      if (skipDefault && v.length == 0) {
        return this;
      }

      this.writeVarInt32((getFieldNumber(field) << 3) | 2);
      this.writeVarInt32(v.length);
      this.out.write(v);
      return this;
    }

    // Lookup uses the exact runtime class, so a subclass of a registered type does not match and
    // falls through.
    ObjectEncoder objectEncoder = (ObjectEncoder) objectEncoders.get(value.getClass());
    if (objectEncoder != null) {
      this.encodeNested(objectEncoder, field, value, skipDefault);
      return this;
    }

    final TypeEncoder valueEncoder = (TypeEncoder) valueEncoders.get(value.getClass());
    if (valueEncoder != null) {
      // The single shared context is reset before each use so that it accepts one value for this
      // field.
      context.alreadyEncoded = false;
      context.field = field;
      context.skipDefault = skipDefault;
      valueEncoder.encode(value, context);
      return this;
    }

    if (value instanceof ProtoEnum) {
      // Enums pass skipDefault true whatever the argument, so number 0 or ordinal 0 is never
      // written.
      this.encodeInt32(field, ((ProtoEnum) value).getNumber(), true);
      return this;
    }

    if (value instanceof Enum) {
      this.encodeInt32(field, ((Enum<?>) value).ordinal(), true);
      return this;
    }

    this.encodeNested(fallbackEncoder, field, value, skipDefault);
    return this;
  }

  public void encodeInt32(
    final FieldDescriptor field, final int value, final boolean skipDefault)
    throws IOException {
    if (skipDefault && value == 0) {
      return;
    }
    final Protobuf annotation = (Protobuf) field.properties.get(Protobuf.class);
    if (annotation == null) throw new EncodingException("Field has no @Protobuf config");
    final ProtobufConfig config = (ProtobufConfig) annotation;
    // Example for -1: DEFAULT writes ffffffff as a five-byte varint because writeVarInt32 shifts
    // without sign. SIGNED uses zigzag, mapping -1 to 1, 1 to 2 and -2 to 3, one byte each. FIXED
    // writes four little-endian bytes with wire type 5.
    switch (config.encoding) {
      case DEFAULT:
        this.writeVarInt32(config.tag << 3);
        this.writeVarInt32(value);
        break;
      case SIGNED:
        this.writeVarInt32(config.tag << 3);
        this.writeVarInt32((value << 1) ^ (value >> 31));
        break;
      case FIXED:
        this.writeVarInt32((config.tag << 3) | 5);
        this.out.write(
          ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
        break;
    }
  }

  public void encodeInt64(
    final FieldDescriptor field, final long value, final boolean skipDefault)
    throws IOException {
    if (skipDefault && value == 0) {
      return;
    }
    final Protobuf annotation = (Protobuf) field.properties.get(Protobuf.class);
    if (annotation == null) throw new EncodingException("Field has no @Protobuf config");
    final ProtobufConfig config = (ProtobufConfig) annotation;
    // Same three encodings on 64 bits: zigzag uses a 63-bit shift, and FIXED writes eight
    // little-endian bytes with wire type 1.
    switch (config.encoding) {
      case DEFAULT:
        this.writeVarInt32(config.tag << 3);
        this.writeVarInt64(value);
        break;
      case SIGNED:
        this.writeVarInt32(config.tag << 3);
        this.writeVarInt64((value << 1) ^ (value >> 63));
        break;
      case FIXED:
        this.writeVarInt32((config.tag << 3) | 1);
        this.out.write(
          ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array());
        break;
    }
  }

  public void encodeNested(
    final ObjectEncoder encoder,
    final FieldDescriptor field,
    final Object value,
    final boolean skipDefault)
    throws IOException {

    long bytesToWrite;

    // The first pass only measures. out is swapped for a counter and restored in finally, so an
    // exception from the encoder does not leave later writes going into the counter.
    try (final CountingOutputStream cout = new CountingOutputStream()) {
      final OutputStream cout2 = this.out;
      this.out = cout;
      try {
        encoder.encode(value, this);
      } finally {
        this.out = cout2;
      }
      bytesToWrite = cout.count;
    }

    // A nested value that encodes to nothing is dropped when skipDefault is set.
    if (skipDefault && bytesToWrite == 0) {
      return;
    }

    this.writeVarInt32((getFieldNumber(field) << 3) | 2);
    this.writeVarInt64(bytesToWrite);
    // The second pass must produce exactly the counted bytes, so the encoder must not depend on
    // state changed by the first pass. Each nesting level doubles the encode calls for the levels
    // beneath it.
    encoder.encode(value, this);
  }

  /**
   * Seven bits per byte, low bits first, with the high bit set while more bytes follow: 300 gives
   * 0xAC 0x02. The unsigned shift makes a negative value end after five bytes.
   */
  public void writeVarInt32(int value) throws IOException {
    while ((value & ~0x7F) != 0) {
      this.out.write((value & 0x7F) | 0x80);
      value >>>= 7;
    }
    this.out.write(value & 0x7F);
  }

  /**
   * Up to ten bytes; also used for the nested length prefix.
   */
  public void writeVarInt64(long value) throws IOException {
    while ((value & ~0x7FL) != 0) {
      this.out.write(((int) value & 0x7F) | 0x80);
      value >>>= 7;
    }
    this.out.write((int) value & 0x7F);
  }

  /**
   * One instance reused by every value-encoder call from encodeValue.
   */
  public final ValueEncoderContext context = new ValueEncoderContext(this);

  /**
   * Both add methods pass skipDefault true, so zero, empty and all-default nested values are
   * omitted.
   */
  @Override
  public ValueWriter add(final FieldDescriptor field, final long value)
    throws IOException {
    this.encodeInt64(field, value, true);
    return this;
  }

  @Override
  public ValueWriter add(final FieldDescriptor field, final Object value)
    throws IOException {
    this.encodeValue(field, value, true);
    return this;
  }
}
