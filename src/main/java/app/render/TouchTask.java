/*
 * Deferred touch handling that replays a gesture on the surface view. It keeps the scope, the down
 * and move MotionEvents and a spacing value, and when invoked hands them to handleTouch.
 */
package app.render;

import android.view.MotionEvent;

import kotlin.Unit;
import app.scope.ScopeController;
import app.task.LambdaBase;
import kotlin.jvm.functions.Function0;

public final class TouchTask extends LambdaBase implements Function0 {
    public final BaseGlSurfaceView view;
    public final ScopeController scope;
    /**
     * Stored by plain assignment, so the task holds the same MotionEvent objects the caller
     * passed.
     */
    public final MotionEvent downEvent;
    public final MotionEvent moveEvent;
    public final float spacing;

    public TouchTask(BaseGlSurfaceView baseGlSurfaceView, ScopeController scopeController, MotionEvent motionEvent, MotionEvent motionEvent2, float spacing, float ignored) {
        super(0);
        this.view = baseGlSurfaceView;
        this.scope = scopeController;
        this.downEvent = motionEvent;
        this.moveEvent = motionEvent2;
        this.spacing = spacing;
    }

    @Override
    public final Object invoke() {
        this.view.handleTouch(this.scope, this.downEvent, this.moveEvent, this.spacing);
        return Unit.INSTANCE;
    }
}
