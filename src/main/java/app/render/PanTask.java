/*
 * Deferred pan that carries the gesture's y position and x and y distances plus the target scope.
 * When invoked it replays them on the surface view's pan method. Returning Unit lets it serve as a
 * Kotlin function with no result.
 */
package app.render;

import kotlin.Unit;
import app.scope.ScopeController;
import app.task.LambdaBase;
import kotlin.jvm.functions.Function0;

public final class PanTask extends LambdaBase implements Function0 {
    public final BaseGlSurfaceView view;
    public final ScopeController scope;
    public final float y;
    public final float distanceX;
    public final float distanceY;

    public PanTask(BaseGlSurfaceView baseGlSurfaceView, ScopeController scopeController, float y, float distanceX, float distanceY) {
        super(0);
        this.view = baseGlSurfaceView;
        this.scope = scopeController;
        this.y = y;
        this.distanceX = distanceX;
        this.distanceY = distanceY;
    }

    /**
     * All inputs are final fields, so the pan runs with the gesture values captured when the task
     * was made.
     */
    @Override
    public final Object invoke() {
        this.view.pan(this.scope, this.y, this.distanceX, this.distanceY);
        return Unit.INSTANCE;
    }
}
