/*
 * Implements both draws from the Random that a subclass supplies: nextRandomInt takes any int, and
 * nextBoundedInt takes nextInt(50), which gives 0 to 49.
 */
package random;

import java.util.Random;

public abstract class AbstractRandomIntSource extends RandomIntSource {
    @Override
    public final int nextRandomInt() {
        return getRandom().nextInt();
    }

    @Override
    public final int nextBoundedInt() {
        return getRandom().nextInt(50);
    }

    public abstract Random getRandom();
}
