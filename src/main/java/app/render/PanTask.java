package app.render;

import kotlin.Unit;
import app.scope.ScopeController;
import app.task.LambdaBase;
import kotlin.jvm.functions.Function0;

/**
 * Applies a pan to the scope captured at creation, even if the renderer has since switched scope.
 */
public final class PanTask extends LambdaBase implements Function0 {
    public final BaseGlSurfaceView view;
    public final ScopeController scope;
    public final float deltaX;
    public final float deltaY;
    public final float deltaZ;

    public PanTask(BaseGlSurfaceView baseGlSurfaceView, ScopeController scopeController, float deltaX, float deltaY, float deltaZ) {
        super(0);
        this.view = baseGlSurfaceView;
        this.scope = scopeController;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.deltaZ = deltaZ;
    }

    @Override
    public final Object invoke() {
        this.view.pan(this.scope, this.deltaX, this.deltaY, this.deltaZ);
        return Unit.INSTANCE;
    }
}
