/*
 * Deferred task that applies one trigger choice to the controller owned by a TriggerBadge. invoke
 * runs applyTriggerSetting, which maps the mode either to an edge or to a fixed pre-trigger
 * percentage.
 */
package app.diagnostics;

import app.channel.TriggerEdge;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Mode 0/1 sets the trigger edge, modes 2 and up set the trigger position percentage.
 */
public final class TriggerSettingAction extends Lambda implements Function0 {
    public final int mode;

    /**
     * Used only to reach its scoppyState controller.
     */
    public final TriggerBadge owner;

    public TriggerSettingAction(TriggerBadge triggerBadge, int mode) {
        super(0);
        this.mode = mode;
        this.owner = triggerBadge;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case (0):
                applyTriggerSetting();
                return Unit.INSTANCE;
            case (1):
                applyTriggerSetting();
                return Unit.INSTANCE;
            case (2):
                applyTriggerSetting();
                return Unit.INSTANCE;
            case (3):
                applyTriggerSetting();
                return Unit.INSTANCE;
            case (4):
                applyTriggerSetting();
                return Unit.INSTANCE;
            case (5):
                applyTriggerSetting();
                return Unit.INSTANCE;
            default:
                applyTriggerSetting();
                return Unit.INSTANCE;
        }
    }

    public final void applyTriggerSetting() {
        // Modes 2 to 5 give 10, 25, 50 and 75 percent. Mode 6, any larger mode and any negative
        // mode fall to the default and set 90 percent, never an edge.
        switch (mode) {
            case (0):
                owner.scoppyState.channelConfig.setEdge(TriggerEdge.RISING_EDGE);
                return;
            case (1):
                owner.scoppyState.channelConfig.setEdge(TriggerEdge.FALLING_EDGE);
                return;
            case (2):
                owner.scoppyState.setPreTriggerPercent(10);
                return;
            case (3):
                owner.scoppyState.setPreTriggerPercent(25);
                return;
            case (4):
                // 50 is the value at which TriggerBadge.update leaves the percentage out of the
                // badge text.
                owner.scoppyState.setPreTriggerPercent(50);
                return;
            case (5):
                owner.scoppyState.setPreTriggerPercent(75);
                return;
            default:
                owner.scoppyState.setPreTriggerPercent(90);
                return;
        }
    }
}
