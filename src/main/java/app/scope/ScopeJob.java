/*
 * A Function0 job with two forms, chosen by which constructor sets state. The input form (state 0,
 * posted by AbortDialogClickListener) calls ScoppyHelper.scheduleAcquisition with the scope,
 * input, duration and buffer value. The frame form (state 1) writes value into the scope's
 * sampleBuffer, sets its frequency from duration and its custom frequency from the FrameJob's
 * value, then posts code 12 to messageQueue. invoke runs execute and returns Unit.
 */
package app.scope;

import kotlin.Unit;
import app.data.ScoppyHelper;
import app.device.InputBase;
import kotlin.jvm.functions.Function0;
import app.sampling.FrequencyConfig;
import app.task.FrameJob;
import app.task.LambdaBase;

public final class ScopeJob extends LambdaBase implements Function0 {


    public final ScopeController scope;
    public final Object payload;
    public final long duration;
    public final int value;
    public final int state;

    public ScopeJob(ScopeController scoppy, InputBase input, long duration, int value) {
        super(0);

        scope = scoppy;
        payload = input;
        this.duration = duration;
        this.value = value;
        this.state = 0;

    }

    /**
     * Argument order differs from the input form: value comes before duration, and the FrameJob
     * comes last.
     */
    public ScopeJob(ScopeController scoppy, int value, long duration, FrameJob job) {
        super(0);

        scope = scoppy;
        this.value = value;
        this.duration = duration;
        payload = job;
        this.state = 1;

    }

    @Override
    public final Object invoke() {
        Unit unit;
        unit = Unit.INSTANCE;
        // Both branches call execute, which makes its own choice on state.
        switch (state) {
            case 0:
                execute();
                break;
            default:
                execute();
                break;
        }

        return unit;
    }


    public final void execute() {
        final ScopeController scoppy;

        switch (state) {
            case 0:

                scoppy = scope;
                InputBase input = (InputBase) payload;
                long sampleDuration = duration;
                int targetBuffer = value;

                ScoppyHelper.scheduleAcquisition(scoppy, input, sampleDuration, targetBuffer);

                break;

            // Any state other than 0 is treated as the frame form. payload must then be a
            // FrameJob, or the cast fails with ClassCastException.
            default:

                FrequencyConfig config = this.scope.sampleBuffer;
                FrameJob job = (FrameJob) payload;
                int mode = value;
                // Only value is written under the config's monitor. The two frequency setters run
                // after the lock is released.
                synchronized (config) {
                    config.value = mode;
                }
                FrequencyConfig frequencyConfig = scope.sampleBuffer;
                long frameDuration = duration;

                frequencyConfig.setFrequency(frameDuration);
                FrequencyConfig frequencyConfig2 = scope.sampleBuffer;
                long data = job.value;
                frequencyConfig2.setCustomFrequency(data);
                scoppy = this.scope;
                // Listeners get code 12 with the scope as payload once all three sampleBuffer
                // fields have been set.
                scoppy.messageQueue.post(12, scoppy);
                break;
        }
    }
}
