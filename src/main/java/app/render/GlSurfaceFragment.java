/*
 * Fragment base that owns a BaseGlSurfaceView found by id in its layout and ties the view's and
 * the renderer's lifetime to the fragment's. onViewCreated looks up the view and sets its render
 * mode, and onResume and onPause forward to it. onStart posts a task that hands the renderer a
 * fresh scope from the view model; onStop posts one that clears it. onDestroy resets the renderer
 * frame, releases overlays and forgets the current scope.
 */
package app.render;

import android.os.Bundle;
import android.view.View;

import app.device.SharedHelper;
import app.util.Check;


public abstract class GlSurfaceFragment extends ScopeFragment {
    /**
     * Id of the surface view inside the inflated layout, looked up in onViewCreated.
     */
    public final int surfaceViewId;
    /**
     * Null until onViewCreated; each lifecycle method below throws through
     * Check.throwUninitialized while it is still null.
     */
    public BaseGlSurfaceView surfaceView;

    public GlSurfaceFragment(int layoutResId, int surfaceViewId) {
        super(layoutResId);
        this.surfaceViewId = surfaceViewId;
    }


    @Override
    public final void onPause() {
        BaseGlSurfaceView baseGlSurfaceView = this.surfaceView;
        if (baseGlSurfaceView == null) {
            Check.throwUninitialized("gLView2");
            throw null;
        }
        // The view pauses before the fragment does, the reverse of onResume, which resumes the
        // fragment first.
        baseGlSurfaceView.onPause();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        BaseGlSurfaceView baseGlSurfaceView = this.surfaceView;
        if (baseGlSurfaceView == null) {
            Check.throwUninitialized("gLView2");
            throw null;
        }
        baseGlSurfaceView.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Posted rather than run inline; kind 0 attaches a new scope.
        SharedHelper.postSafely(new ScopeRefreshTask(this, 0));
    }

    @Override
    public final void onStop() {
        // Kind 1 detaches the scope; it is posted before the fragment stops.
        SharedHelper.postSafely(new ScopeRefreshTask(this, 1));
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Check.checkParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        View findViewById = view.findViewById(this.surfaceViewId);
        Check.checkExpressionValue(findViewById, "view.findViewById(surfaceViewId)");
        this.surfaceView = (BaseGlSurfaceView) findViewById;
        // The render mode is set as soon as the view is known, before onResume starts it.
        this.surfaceView.setRenderMode(1);
    }

    @Override
    public void onDestroy() {
        ViewFactory viewFactory = (ViewFactory) this.viewModel.getValue();
        BaseGlSurfaceView baseGlSurfaceView = this.surfaceView;
        if (baseGlSurfaceView == null) {
            Check.throwUninitialized("gLView2");
            throw null;
        }
        // Throws NullPointerException if the view model holds nothing.
        viewFactory.getClass();
        // resetFrame also clears the renderer's scope, so later frames return early.
        baseGlSurfaceView.getScopeRenderer().resetFrame();
        this.releaseOverlays();
        this.currentScope = null;
        super.onDestroy();
    }
}
