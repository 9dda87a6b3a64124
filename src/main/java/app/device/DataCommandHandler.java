/*
 * A session for command code 205. On close it registers a handler's target with the handler's
 * parent context before running the base close, reusing a weakly cached handler when it is still
 * reachable. onData checks the buffer, then slices it by a range that starts at 0 and ends at
 * subtype - 1.
 */
package app.device;

import range.core.IntRange;
import app.util.Check;
import app.collections2.CollectionsKt;
import app.handlers.DefaultHandler;
import app.handlers.Handler;
import app.scope.ScopeBase;
import java.lang.ref.WeakReference;

public final class DataCommandHandler extends DeviceSession {
    public final ScopeBase context2;
    public WeakReference cachedHandler;

    public DataCommandHandler(final ScopeBase scoppyContext) {
        super(scoppyContext,  205);
        Check.checkParameter(scoppyContext, "scoppyContext");
        this.context2 = scoppyContext;
    }

    @Override
    public final void close() {
        // The handler is held only weakly, so it may have been collected since the last close; a
        // new DefaultHandler is built and cached only when the reference is absent or cleared.
        WeakReference localWeakRef = this.cachedHandler;
        Handler localHandler = null;
        if (localWeakRef != null)
            localHandler = (Handler) localWeakRef.get();
        if (localHandler == null) {
            localHandler = new DefaultHandler(context2, this);
            cachedHandler = new WeakReference<Handler>(localHandler);
        }

        // Every handler this method creates and caches is a DefaultHandler, which is what this
        // cast depends on.
        DefaultHandler handler2 = (DefaultHandler) localHandler;

        handler2.parent.context.register(handler2.target);

        super.close();
    }

    @Override
    public final void onData(final int subtype, final byte[] buffer) {
        Check.checkParameter(buffer, "data");
        // The range runs from 0 to subtype - 1, so subtype 4 gives the range 0 to 3.
        CollectionsKt.sliceBytesByRange(buffer, new IntRange(0, subtype - 1));
    }
}
