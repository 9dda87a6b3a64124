/*
 * Attaches one throwable to another as suppressed, using the reflected method, and creates a new
 * thread-local random-int source on each request.
 */
package app.suppress;

import java.lang.reflect.Method;
import random.RandomIntSource;
import random.ThreadLocalRandomIntSource;
import app.util.Check;

public class ThrowableSuppressor {
    public void addSuppressed(Throwable th, Throwable th2) {
        try {
            Check.checkNotNullParameter(th, "cause");
            Check.checkNotNullParameter(th2, "exception");
            Method method = ThrowableMethods.addSuppressedMethod;
            // When the lookup found nothing, the call has no effect.
            if (method != null) {
                method.invoke(th, th2);
            }
        } catch (Throwable thrown) {
            // Every failure, including an InvocationTargetException from invoke, is rethrown
            // unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    public RandomIntSource createStrategy() {
        return new ThreadLocalRandomIntSource();
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is not checked at run time. The RuntimeException return type
        // only lets callers write throw.
        throw (T) thrown;
    }
}
