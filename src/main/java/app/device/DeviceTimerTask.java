/*
 * Timer task for an input that does one of two jobs depending on `type`. Type 0 is a one-shot that
 * resumes the owner and then cancels and drops the owner's timer, including the timer running this
 * task. Any other type is a periodic watchdog. It compares the owner's `lastTime` with the clock
 * and can switch the owner to mode 3.
 */
package app.device;

import app.scope.ScopeController;
import app.scope.AcquisitionMode;

import java.util.Timer;
import java.util.TimerTask;

public final class DeviceTimerTask extends TimerTask {
    public final int type;
    public final InputBase owner;

    public DeviceTimerTask(final InputBase input, final int t) {
        super();
        this.type = t;
        this.owner = input;
    }

    @Override
    public final void run() {
        int type = this.type;
        InputBase owner = this.owner;
        switch (type) {

            case 0:
                // `onResume` is called before the timer is cancelled, so it still runs even though
                // cancelling stops this task's timer.
                owner.onResume();
                Timer timer = owner.timer;
                if (timer != null) {
                    timer.cancel();
                }
                // The field is cleared even when it was already null, so later code sees no
                // pending timer.
                owner.timer = null;
                return;

            default:
                // nothing received for over a second in run mode 1 with normal triggering
                if (System.currentTimeMillis() - owner.lastTime > 1000L) {
                    ScopeController scope = owner.scope;
                    if (scope.getMode() == 1 && scope.getSampleMode() == AcquisitionMode.NORMAL) {
                        // The mode changes only when the scope is in run mode 1 with `NORMAL`
                        // acquisition. Other run or acquisition modes leave the owner untouched
                        // even if data has stopped.
                        owner.setMode(3);
                    }
                }
                return;
        }

    }
}
