package app.eventloop;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;

/**
 * Base of the dispatchers: a coroutine context element stored under the continuation-interceptor
 * key, so a context holds at most one of them.
 */
public abstract class CoroutineContextElement extends AbstractCoroutineContextElement {
    public static final CoroutineContext.Key KEY = ContinuationInterceptor.Key;

    public CoroutineContextElement() {
        super(KEY);
    }
}
