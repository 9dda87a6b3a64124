package app.proto;

/**
 * An enum written to protobuf by its own number rather than its ordinal.
 */
public interface ProtoEnum {
    int getNumber();
}
