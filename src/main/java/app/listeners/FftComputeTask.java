package app.listeners;

import app.channel.InputController;
import app.complex.Complex;
import app.constraints.ScopeHub;
import app.device.InputBase;
import app.device.InputChannel;
import app.device.SharedHelper;
import app.scope.ScopeController;
import app.util.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The FFT pane's "Compute" button (ViewClickHandler kind 0), run off the main thread: takes the first
 * 2048 samples of the first visible channel (as XyDrawer takes them), runs the FFT on them and posts
 * a FftResultsWriter, which prints the bins into the pane. Does nothing without a bound scope or
 * with fewer than 2048 samples.
 */
public final class FftComputeTask implements Function0 {
    /** FftResultsWriter always prints 2048 / 2 bins. */
    public static final int SAMPLE_COUNT = 2048;

    public final FftFragment fragment;

    public FftComputeTask(FftFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        ScopeController scope = fragment.currentScope;
        if (scope == null) {
            return Unit.INSTANCE;
        }
        InputBase input = InputController.uiPoster.getCalibration(scope.host).getActiveMode();
        Complex[] values = null;
        synchronized (input.channelsLock) {
            for (InputChannel channel : input.channels) {
                if (channel != null && channel.ch.isVisible() && channel.getSampleCount() >= SAMPLE_COUNT) {
                    values = new Complex[SAMPLE_COUNT];
                    for (int i = 0; i < SAMPLE_COUNT; i++) {
                        values[i] = new Complex(channel.scaleToValue(channel.getSample(i, input.channelsLock)));
                    }
                    break;
                }
            }
        }
        if (values == null) {
            return Unit.INSTANCE;
        }
        // Sample rate in Hz from the sample period in picoseconds.
        float sampleRate = 1E12F / input.getTimeoutNanos();
        try {
            new ScopeHub(11).fft(values, SAMPLE_COUNT);
        } catch (Exception e) {
            Logger.log("a", 6, e, "FFT");
            return Unit.INSTANCE;
        }
        SharedHelper.runOnMainThread(new FftResultsWriter(fragment, sampleRate, values));
        return Unit.INSTANCE;
    }
}
