/*
 * Converts an entered position into a sample offset when run. It reads the point count from the
 * controller given at construction and writes the offset to the ScopeActivity's current
 * controller, doing nothing if that field is null.
 */
package app.diagnostics;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import app.scope.ScopeController;
import app.task.LambdaBase;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class PositionTask extends LambdaBase implements Function0 {
    public final FragmentActivity activity;
    public final float value;
    public final ScopeController scoppy;

    public PositionTask(FragmentActivity activity, float value, ScopeController scoppy) {
        super(0);
        this.activity = activity;
        this.value = value;
        this.scoppy = scoppy;
    }

    @Override
    public final Object invoke() {
        ScopeController activeScoppy = ((ScopeActivity) this.activity).scoppy;
        if (activeScoppy != null) {
            float width = scoppy.getSnapshot().pointCount;
            // Ten units span the whole point count and the result is truncated: value 2 with 1000
            // points gives offset 200.
            activeScoppy.setOffset((int) (value * width / 10));
        }
        return Unit.INSTANCE;
    }
}
