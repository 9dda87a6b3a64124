/*
 * Base continuation that keeps a fixed coroutine context beside the kotlin BaseContinuationImpl
 * chain. getContext serves that context. releaseIntercepted reads cachedContext, hands it to the
 * ContinuationInterceptor found under ContinuationInterceptor.Key in the context, then marks the
 * slot completed.
 */
package app.continuation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.BaseContinuationImpl;
import kotlin.coroutines.jvm.internal.CompletedContinuation;

import app.util.Check;

/**
 * Continuation that carries its own call context. After releaseIntercepted, cachedContext always
 * holds CompletedContinuation.INSTANCE.
 */
public abstract class ContextualContinuation extends BaseContinuationImpl {
    /**
     * Transient, so it is not serialized. releaseIntercepted skips both null and a reference to
     * this object, and releases only some other continuation.
     */
    public transient Continuation cachedContext;
    public final CoroutineContext context;

    public ContextualContinuation(Continuation next, CoroutineContext ctx) {
        super(next);
        this.context = ctx;
    }

    @Override
    public final CoroutineContext getContext() {
        CoroutineContext ctx = this.context;
        Check.requireNotNull(ctx);
        return ctx;
    }

    @Override
    public final void releaseIntercepted() {
        Continuation cached = this.cachedContext;
        if (cached != null && cached != this) {
            CoroutineContext ctx = this.context;
            Check.requireNotNull(ctx);
            // A release needs an interceptor in the context; both the context and the looked-up
            // element go through Check.requireNotNull before the cast.
            CoroutineContext.Element element = ctx.get(ContinuationInterceptor.Key);
            Check.requireNotNull(element);
            ContinuationInterceptor interceptor = (ContinuationInterceptor) element;
            interceptor.releaseInterceptedContinuation(cached);
        }
        this.cachedContext = CompletedContinuation.INSTANCE;
    }
}
