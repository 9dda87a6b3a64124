/*
 * Gives each thread its own java.util.Random, which initialValue creates lazily on that thread's
 * first getRandom call, so threads never share a generator.
 */
package random;

import java.util.Random;

final public class ThreadLocalRandomIntSource extends AbstractRandomIntSource {
    public final ThreadLocal implStorage = new ThreadLocal() {
        @Override
        protected Object initialValue() {
            return new Random();
        }
    };

    @Override
    public final Random getRandom() {
        return (Random) implStorage.get();
    }
}
