package app.diagnostics;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import app.scope.ScopeController;
import app.task.LambdaBase;
import app.ui.slider.TimebaseSliderPopup;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class LongValueTask extends LambdaBase implements Function0 {
    public final int kind;
    public final Object target;
    public final long value;

    public LongValueTask(int kind, long value, Object target) {
        super(0);
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        Unit done = Unit.INSTANCE;
        switch (kind) {
            case 0:
                apply();
                return done;
            case 1:
                apply();
                return done;
            default:
                apply();
                return done;
        }
    }

    /**
     * Kind decides the target's type: 0 is ScopeActivity, 1 is the ScopeController itself (no
     * caller in the repo builds kind 1), and any other is TimebaseSliderPopup. A mismatch throws ClassCastException.
     */
    public final void apply() {
        int kind = this.kind;
        long value = this.value;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    ScopeController scoppy = ((ScopeActivity) target).scoppy;
                    // If the activity has no scoppy yet, the value is dropped.
                    if (scoppy != null) {
                        // TimeOffsetSlider has already multiplied by 1000, so an input of 1.5
                        // arrives as 1500 and is set as 1500000000.
                        scoppy.setTimeOffset(value * 1000000L);
                    }
                    return;
                }
            case 1:
                ((ScopeController) target).setTimeOffset(value);
                return;
            default:
                // The slider posts a time/div value from its 1..9 x 10^n ladder.
                ((TimebaseSliderPopup) target).scoppy.setTimebase(value);
                return;
        }
    }
}
