/*
 * Base fragment that takes the current ScopeController from a ViewFactory view model shared at
 * activity scope and forwards lifecycle steps to overlay hooks that subclasses override. Each
 * scope published while the view is alive is stored in currentScope and passed to bindScope.
 * onStart calls refreshOverlays and onStop calls pauseOverlays; the hooks do nothing here.
 */
package app.render;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import kotlin.Lazy;
import kotlin.LazyKt;
import app.scope.ScopeController;
import app.util.Check;

public abstract class ScopeFragment extends androidx.fragment.app.Fragment
{
    public static final int DEFAULT_ID = 0;
    public ScopeController currentScope;
    public final Lazy viewModel;

    public ScopeFragment(int layoutResId) {
        super(layoutResId);
        // Lazy, so requireActivity is first called from onViewCreated, when the fragment is
        // attached.
        this.viewModel = LazyKt.lazy(() -> new ViewModelProvider(requireActivity().getViewModelStore(), requireActivity().getDefaultViewModelProviderFactory()).get(ViewFactory.class));
    }

    @Override
    public void onStart() {
        // Overlays are refreshed after super.onStart, and paused before super.onStop.
        super.onStart();
        this.refreshOverlays();
    }

    @Override
    public void onStop() {
        this.pauseOverlays();
        super.onStop();
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        Check.checkNotNullParameter(view, "view");
        ((ViewFactory)this.viewModel.getValue()).liveData.observe(getViewLifecycleOwner(), scoppy -> {
            this.currentScope = scoppy;
            this.bindScope(scoppy);
        });
    }

    public void releaseOverlays() {}

    public void bindScope(final ScopeController scoppy) {
        Check.checkNotNullParameter(scoppy, "scoppy");
    }

    public void refreshOverlays() {}

    public void pauseOverlays() {}
}
