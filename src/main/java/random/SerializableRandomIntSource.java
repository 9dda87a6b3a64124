/*
 * Forwards both draws to RandomIntSource.FALLBACK_INSTANCE at call time and has no fields of its
 * own to serialize.
 */
package random;

import java.io.Serializable;

public final class SerializableRandomIntSource extends RandomIntSource implements Serializable {
    @Override
    public final int nextRandomInt() {
        return RandomIntSource.FALLBACK_INSTANCE.nextRandomInt();
    }

    @Override
    public final int nextBoundedInt() {
        return RandomIntSource.FALLBACK_INSTANCE.nextBoundedInt();
    }
}
