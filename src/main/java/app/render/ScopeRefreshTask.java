/*
 * Posted task that attaches or detaches the renderer's scope for a GlSurfaceFragment, chosen by
 * kind. Kind 0 asks the fragment's view model, as a ViewFactory, for a new scope and sets it on
 * the surface view's renderer; any other kind sets the scope to null. Both paths need the
 * fragment's surface view to exist already.
 */
package app.render;

import kotlin.Unit;
import app.task.LambdaBase;
import kotlin.jvm.functions.Function0;
import app.util.Check;

public final class ScopeRefreshTask extends LambdaBase implements Function0 {
    /**
     * 0 attaches a new scope; any other value detaches.
     */
    public final int kind;
    public final GlSurfaceFragment owner;

    public ScopeRefreshTask(GlSurfaceFragment owner, int kind) {
        super(0);
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        refreshScope();
        return Unit.INSTANCE;
    }

    public final void refreshScope() {
        switch (this.kind) {
            case 0:
                BaseGlSurfaceView baseGlSurfaceView = this.owner.surfaceView;
                if (baseGlSurfaceView == null) {
                    Check.throwUninitialized("gLView2");
                    throw null;
                }
                // setScope runs the renderer's attach hook under the renderer lock.
                baseGlSurfaceView.getScopeRenderer().setScope(((ViewFactory) this.owner.viewModel.getValue()).createScope());
                return;
            default:
                BaseGlSurfaceView baseGlSurfaceView2 = this.owner.surfaceView;
                if (baseGlSurfaceView2 == null) {
                    Check.throwUninitialized("gLView2");
                    throw null;
                }
                baseGlSurfaceView2.getScopeRenderer().setScope(null);
                return;
        }
    }
}
