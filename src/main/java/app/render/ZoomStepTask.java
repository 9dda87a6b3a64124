/*
 * Deferred horizontal zoom: holds the view, scope and a step of +1 or -1 chosen by ScaleListener,
 * and calls the view's zoomStep with them when invoked.
 */
package app.render;

import kotlin.Unit;
import app.scope.ScopeController;
import app.task.LambdaBase;
import kotlin.jvm.functions.Function0;

public final class ZoomStepTask extends LambdaBase implements Function0 {
    public final BaseGlSurfaceView view;
    public final ScopeController scope;
    public final int zoomStep;

    public ZoomStepTask(BaseGlSurfaceView baseGlSurfaceView, ScopeController scopeController, int zoomStep) {
        super(0);
        this.view = baseGlSurfaceView;
        this.scope = scopeController;
        this.zoomStep = zoomStep;
    }

    @Override
    public final Object invoke() {
        this.view.zoomStep(this.scope, this.zoomStep);
        return Unit.INSTANCE;
    }
}
