/*
 * Deferred task that writes one value into the spectrum or trigger settings when it is run;
 * StartAction posts it with mode 0 and StopAction with mode 1. invoke hands off to
 * applyChannelSetting, which picks the setter by mode.
 */
package app.diagnostics;

import app.scope.ScopeController;
import app.spectrum.SpectrumSettings;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ChannelSettingAction extends Lambda implements Function0 {
    /**
     * Fixed per instance: 0 sets the range minimum, 1 sets the range maximum, and any other value
     * sets the trigger level.
     */
    public final int mode;

    public final ScopeController scoppy;

    public final float value;

    public ChannelSettingAction(ScopeController scoppy, float value, int mode) {
        // Arity 0 matches Function0, the no-argument form in which the action is posted and run.
        super(0);
        this.mode = mode;
        this.scoppy = scoppy;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case (0):
                applyChannelSetting();
                return Unit.INSTANCE;
            case (1):
                applyChannelSetting();
                return Unit.INSTANCE;
            default:
                applyChannelSetting();
                return Unit.INSTANCE;
        }
    }

    public final void applyChannelSetting() {
        float value = this.value;
        ScopeController scoppy = this.scoppy;
        switch (mode) {
            case (0): {
                SpectrumSettings spectrum = scoppy.renderer;
                spectrum.setRangeMin(value);
                // A range edit is followed by refresh; the trigger-level branch below makes no
                // refresh call.
                spectrum.refresh();
                return;
            }
            case (1): {
                SpectrumSettings spectrum = scoppy.renderer;
                spectrum.setRangeMax(value);
                spectrum.refresh();
                return;
            }
            default:
                scoppy.channelConfig.setLevel(value);
                return;
        }
    }
}
