package app.listeners;

import android.app.Application;

import app.data.ScoppyHelper;
import app.render.XyFragment;
import app.scope.AndroidLogger;
import app.scope.ConnectionState;
import app.scope.ScopeController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The XY pane's close button (ViewClickHandler kind 13): clears the display state's XY flag
 * (ConnectionState.paused, as the display menu sets it) and posts the change, so the panes are
 * rebuilt without XY.
 */
public final class XyCloseTask implements Function0 {
    public final XyFragment fragment;

    public XyCloseTask(XyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        Application application = fragment.requireActivity().getApplication();
        AndroidLogger scope = ScoppyHelper.createScopeViewModel(application);
        ConnectionState state = ScopeController.companion.getScoppy(scope).device;
        state.paused = false;
        state.post(0, state);
        return Unit.INSTANCE;
    }
}
