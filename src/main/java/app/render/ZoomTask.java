/*
 * Posted task whose kind picks the action. Kind 0 treats target as a surface view and zooms its
 * renderer's current scope by the negated delta, doing nothing without a scope. Any other kind
 * treats target as a TrigLevelSliderPopup and sets its channel config level to delta.
 */
package app.render;

import kotlin.Unit;
import app.scope.ScopeController;
import app.task.LambdaBase;
import app.ui.slider.TrigLevelSliderPopup;
import kotlin.jvm.functions.Function0;

public final class ZoomTask extends LambdaBase implements Function0 {
    public final int kind;
    /**
     * Its runtime type must match kind, or the cast in run throws ClassCastException.
     */
    public final Object target;
    public final float delta;

    public ZoomTask(Object target, float delta, int kind) {
        super(0);
        this.kind = kind;
        this.target = target;
        this.delta = delta;
    }

    @Override
    public final Object invoke() {
        run();
        return Unit.INSTANCE;
    }

    public final void run() {
        switch (this.kind) {
            case 0:
                BaseGlSurfaceView baseGlSurfaceView = (BaseGlSurfaceView) this.target;
                ScopeController scope = baseGlSurfaceView.getScopeRenderer().getScope();
                if (scope == null) {
                    return;
                }
                // The delta's sign is flipped; e.g. delta 0.5 zooms by -0.5.
                baseGlSurfaceView.zoomScope(scope, this.delta * -1.0f);
                return;
            default:
                ((TrigLevelSliderPopup) this.target).scoppy.channelConfig.setLevel(this.delta);
        }
    }
}
