package app.diagnostics;

import app.task.FrameJob;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Applies a sample rate picked from the top overlay's menus. The rate is in Hz and is stored as
 * the controller's time offset in mHz, which ScoppyHelper.startAcquisition reads back as samples
 * per second (0 = worked out from the timebase). Kind 0 is a logic analyser rate, kind 1 a scope
 * rate; both are stored the same way.
 */
public final class SampleRateTask implements Function0 {
    public final TopUiOverlay owner;
    public final FrameJob rate;
    public final int kind;

    public SampleRateTask(TopUiOverlay owner, FrameJob rate, int kind) {
        this.owner = owner;
        this.rate = rate;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        owner.scoppy.setTimeOffset(rate.value * 1000L);
        owner.refresh();
        return Unit.INSTANCE;
    }
}
