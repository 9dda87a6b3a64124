/*
 * Deferred vertical zoom for one channel: holds the channel, view, scope and a step of +1 or -1
 * from ScaleListener, and calls the view's zoomTrace when invoked. A null channel, passed when no
 * current range was found, makes invoke return without zooming.
 */
package app.render;

import app.channel.Channel;
import kotlin.Unit;
import app.scope.ScopeController;
import app.task.LambdaBase;
import kotlin.jvm.functions.Function0;

public final class ZoomTraceTask extends LambdaBase implements Function0 {
    public final Channel trace;
    public final BaseGlSurfaceView view;
    public final ScopeController scope;
    public final int mode;

    public ZoomTraceTask(Channel channel, BaseGlSurfaceView baseGlSurfaceView, ScopeController scopeController, int mode) {
        super(0);
        this.trace = channel;
        this.view = baseGlSurfaceView;
        this.scope = scopeController;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        if (this.trace == null) {
            return Unit.INSTANCE;
        }
        this.view.zoomTrace(this.scope, this.trace, this.mode);
        return Unit.INSTANCE;
    }
}
