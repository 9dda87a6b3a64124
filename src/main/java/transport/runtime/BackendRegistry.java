/*
 * Builds one shared ProtobufEncoder for the transport metrics types by reusing the encoders that
 * the library's CONFIG registers. Static initialization creates the capture table and the fallback
 * first, then the static block looks up one encoder per type, keys each by a class, and passes the
 * tables to build. encoderFor fills the capture table on its first call by running CONFIG against
 * an EncoderConfig that records object encoders.
 */
package transport.runtime;

import java.util.HashMap;
import java.util.Map;

import com.google.android.datatransport.runtime.AutoProtoEncoderDoNotUseEncoder;
import com.google.android.datatransport.runtime.ProtoEncoderDoNotUse;
import com.google.android.datatransport.runtime.firebase.transport.ClientMetrics;
import com.google.android.datatransport.runtime.firebase.transport.GlobalMetrics;
import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped;
import com.google.android.datatransport.runtime.firebase.transport.LogSourceMetrics;
import com.google.android.datatransport.runtime.firebase.transport.StorageMetrics;
import com.google.android.datatransport.runtime.firebase.transport.TimeWindow;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.config.EncoderConfig;
import com.google.firebase.encoders.proto.ProtobufEncoder;

public abstract class BackendRegistry {

  /**
   * Assigned in the static block below, which runs after libraryEncoders and fallbackEncoder are
   * initialized because Java runs static initializers in textual order; encoderFor needs that
   * table to exist.
   */
  public static final ProtobufEncoder registry;

  /**
   * The library's own encoders, as AutoProtoEncoderDoNotUseEncoder.CONFIG registers them (their
   * classes and INSTANCE fields are package-private there), by the class each one encodes.
   */
  static final HashMap<Class<?>, ObjectEncoder<?>> libraryEncoders = new HashMap<>();

  /** ProtobufEncoder.Builder's default fallback (private there): a type without an encoder fails. */
  static final ObjectEncoder<Object> fallbackEncoder =
      (value, context) -> {
        // Thrown for any value whose class has no registered encoder, naming that class.
        throw new EncodingException(
            "Couldn't find encoder for type " + value.getClass().getCanonicalName());
      };

  static {
    // map holds object encoders and map2 holds value encoders, both keyed by type; unknown types
    // go to the fallback, which throws.
    HashMap map = new HashMap<>();
    HashMap map2 = new HashMap<>();
    ObjectEncoder mapEncoder = fallbackEncoder;
    // The encoder registered for ProtoEncoderDoNotUse is stored under BackendRegistry.class as its
    // key.
    map.put(BackendRegistry.class, encoderFor(ProtoEncoderDoNotUse.class));
    map2.remove(BackendRegistry.class);
    map.put(ClientMetrics.class, encoderFor(ClientMetrics.class));
    map2.remove(ClientMetrics.class);
    map.put(TimeWindow.class, encoderFor(TimeWindow.class));
    map2.remove(TimeWindow.class);
    map.put(LogSourceMetrics.class, encoderFor(LogSourceMetrics.class));
    map2.remove(LogSourceMetrics.class);
    map.put(LogEventDropped.class, encoderFor(LogEventDropped.class));
    map2.remove(LogEventDropped.class);
    map.put(GlobalMetrics.class, encoderFor(GlobalMetrics.class));
    map2.remove(GlobalMetrics.class);
    map.put(StorageMetrics.class, encoderFor(StorageMetrics.class));
    map2.remove(StorageMetrics.class);
    // Both tables are copied into new HashMaps before build reads them.
    registry = build(new HashMap(map), new HashMap(map2), mapEncoder);
  }

  /** The encoder the library's AutoProtoEncoderDoNotUseEncoder.CONFIG registers for type. */
  static ObjectEncoder encoderFor(Class type) {
    // An empty table means CONFIG has not run yet, so it runs once and later calls only read the
    // table.
    if (libraryEncoders.isEmpty()) {
      AutoProtoEncoderDoNotUseEncoder.CONFIG.configure(
          new EncoderConfig() {
            @Override
            public EncoderConfig registerEncoder(Class encoded, ObjectEncoder encoder) {
              // Entries are keyed by the encoded class, and HashMap.put keeps the last encoder
              // when a class is registered twice.
              libraryEncoders.put(encoded, encoder);
              return this;
            }

            @Override
            public EncoderConfig registerEncoder(Class encoded, ValueEncoder encoder) {
              // Value encoders are not recorded, so encoderFor resolves object encoders only.
              return this;
            }
          });
    }
    // Returns null for a type that CONFIG did not register as an object encoder.
    return libraryEncoders.get(type);
  }

  /**
   * A ProtobufEncoder over the given tables and fallback (its constructor is package-private, so
   * its public builder takes them in).
   */
  static ProtobufEncoder build(Map objectEncoders, Map valueEncoders, ObjectEncoder fallback) {
    // The fallback is registered first, then every object encoder and every value encoder entry
    // through the matching registerEncoder overload.
    ProtobufEncoder.Builder builder = ProtobufEncoder.builder().registerFallbackEncoder(fallback);
    objectEncoders.forEach((type, encoder) -> builder.registerEncoder((Class) type, (ObjectEncoder) encoder));
    valueEncoders.forEach((type, encoder) -> builder.registerEncoder((Class) type, (ValueEncoder) encoder));
    return builder.build();
  }
}
