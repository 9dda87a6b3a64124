/*
 * Lets a per-type value encoder write exactly one value for the field that ProtobufEncoder set
 * before calling it. The encoder fills field and skipDefault and clears alreadyEncoded. The first
 * value call sets the flag and forwards to the encoder, and any second call before the next reset
 * throws EncodingException.
 */
package app.proto;

import app.descriptor.EncodingException;
import app.descriptor.FieldDescriptor;
import app.descriptor.ValueSink;

import java.io.IOException;

public final class ValueEncoderContext implements ValueSink {

  public final ProtobufEncoder encoder;
  public boolean alreadyEncoded = false;
  public FieldDescriptor field;
  public boolean skipDefault = false;

  public ValueEncoderContext(final ProtobufEncoder encoder) {
    this.encoder = encoder;
  }

  @Override
  public ValueSink value(final String value) throws IOException {
    if (this.alreadyEncoded)
      throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    this.alreadyEncoded = true;
    encoder.encodeValue(field, value, skipDefault);
    return this;
  }

  @Override
  public ValueSink value(final boolean value) throws IOException {
    if (this.alreadyEncoded)
      throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
    this.alreadyEncoded = true;
    // True writes 1 and false writes 0, which skipDefault omits.
    encoder.encodeInt32(field, value ? 1 : 0, skipDefault);
    return this;
  }

}
