/*
 * Contract for two kinds of int draw, plus two shared instances. DEFAULT_INSTANCE forwards to
 * FALLBACK_INSTANCE, which ThrowableSuppressor builds.
 */
package random;

import app.suppress.ThrowableSuppressor;

public abstract class RandomIntSource {
    public abstract int nextRandomInt();

    // Returns a value in the range [0, 50).
    public abstract int nextBoundedInt();

    public static final SerializableRandomIntSource DEFAULT_INSTANCE = new SerializableRandomIntSource();

    /**
     * Although declared after DEFAULT_INSTANCE, this is read only when a draw is made, so it is
     * set before any forwarding call.
     */
    public static final RandomIntSource FALLBACK_INSTANCE = new ThrowableSuppressor().createStrategy();
}
