package app.proto;

/**
 * DEFAULT is a plain varint, SIGNED a zigzag varint, FIXED little-endian 4 or 8 bytes.
 */
public enum IntEncoding {
    DEFAULT,
    SIGNED,
    FIXED
}
