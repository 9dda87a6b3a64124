package app.diagnostics;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import functions.ArityFunction;
import scope.Scoppy;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class PositionTask extends ArityFunction implements Function0 {
    public final FragmentActivity activity;
    public final float value;
    public final Scoppy scoppy;

    public PositionTask(FragmentActivity activity, float value, Scoppy scoppy) {
        super(0);
        this.activity = activity;
        this.value = value;
        this.scoppy = scoppy;
    }

    @Override
    public final Object invoke() {
        // The activity must be a ScopeActivity; PositionSlider checks this before launching.
        Scoppy activeScoppy = ((ScopeActivity) this.activity).scoppy;
        if (activeScoppy != null) {
            float width = scoppy.getScreen().width;
            // Width comes from the given scoppy, but the position goes to the activity's. For
            // example, value 2.5 with width 800 sets 200, truncated.
            activeScoppy.setPosition((int) (value * width / 10));
        }
        return Unit.INSTANCE;
    }
}
