package app.render;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.h1_2;
import androidx.lifecycle.s0_2;

import app.channel.ActionTask;
import app.lifecycle.FragmentObserver;
import app.reflect.ClassRef;
import app.reflect.ClassRefs;
import app.scope.ScopeController;
import app.util.Check;

public abstract class ScopeFragment extends androidx.fragment.app.x_2
{
    public static final int DEFAULT_ID = 0;
    public ScopeController currentScope;
    public final s0_2 viewModel;

    /**
     * Builds the view-model holder for ViewFactory from store, factory and extras producers tied
     * to this fragment.
     */
    public ScopeFragment(int layoutResId) {
        super(layoutResId);
        final ClassRef modelClass = ClassRefs.of(ViewFactory.class);
        final h1_2 storeProducer = new h1_2(1, this);
        final ActionTask extrasProducer = new ActionTask(null, 4, this);
        final h1_2 factoryProducer = new h1_2(2, this);
        this.viewModel = new s0_2(modelClass, storeProducer, factoryProducer, extrasProducer);
    }

    @Override
    public void D() {
        // Overlays are refreshed after G is set in D, and paused before G is set in E.
        this.G = true;
        this.refreshOverlays();
    }

    @Override
    public void E() {
        this.pauseOverlays();
        this.G = true;
    }

    @Override
    public void F(final View view, final Bundle bundle) {
        Check.checkNotNullParameter(view, "view");
        ((ViewFactory)this.viewModel.a()).e.d(this, new FragmentObserver(12, this));
    }

    /**
     * These are empty hooks for subclasses to override. An override of bindScope should keep the
     * null check.
     */
    public void releaseOverlays() {}

    public void bindScope(final ScopeController scoppy) {
        Check.checkNotNullParameter(scoppy, "scoppy");
    }

    public void refreshOverlays() {}

    public void pauseOverlays() {}
}
