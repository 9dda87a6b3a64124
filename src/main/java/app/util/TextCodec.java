package app.util;

/**
 * The decoder of the literals the app keeps encoded (a server address, the store's public key).
 * Its scheme is not part of this build: decode returns null, so the callers fall back to their
 * defaults (no address, signature not verified).
 */
public final class TextCodec {
    private static final TextCodec INSTANCE = new TextCodec();

    private TextCodec() {
    }

    public static TextCodec getInstance() {
        return INSTANCE;
    }

    public static String decode(String encoded) {
        return null;
    }
}
