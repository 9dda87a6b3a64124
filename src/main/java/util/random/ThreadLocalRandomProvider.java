/*
 * Hands AbstractRandomIntSource the calling thread's ThreadLocalRandom. Each thread gets its own
 * generator, so the returned Random should not be passed to other threads.
 */
package util.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import random.AbstractRandomIntSource;

import app.util.Check;

public final class ThreadLocalRandomProvider extends AbstractRandomIntSource {
    @Override
    public Random getRandom() {
        Random r = ThreadLocalRandom.current();
        Check.checkNotNullValue(r, "current()");
        return r;
    }
}
