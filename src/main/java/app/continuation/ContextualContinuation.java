package app.continuation;

import app.util.Check;
import app.coroutine.CallContext;
import app.coroutine.ContextElement;
import app.coroutine.Interceptor;
import app.coroutine.Resumable;
import app.device.SharedHelper;

/**
 * Continuation that carries its own call context. After releaseIntercepted, cachedContext always
 * holds ReleasedMarker.INSTANCE.
 */
public abstract class ContextualContinuation extends ContinuationBase {
    public transient Resumable cachedContext;
    public final CallContext context;

    public ContextualContinuation(Resumable next, CallContext ctx) {
        super(next);
        this.context = ctx;
    }

    @Override
    public final CallContext getContext() {
        CallContext ctx = this.context;
        // Fails here if the instance was built with a null context.
        Check.requireNotNull(ctx);
        return ctx;
    }

    @Override
    public final void releaseIntercepted() {
        Resumable cached = this.cachedContext;
        if (cached != null && cached != this) {
            CallContext ctx = this.context;
            Check.requireNotNull(ctx);
            int key = Interceptor.KEY;
            ContextElement element = ctx.get(SharedHelper.interceptorKey);
            Check.requireNotNull(element);
            Interceptor interceptor = (Interceptor) element;
            kotlinx.coroutines.internal.c_2 ct = (kotlinx.coroutines.internal.c_2) cached;
        }
        // Set even when nothing was cached or the cache pointed at this instance.
        this.cachedContext = ReleasedMarker.INSTANCE;
    }
}
