package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.billing.AppContextProvider;
import app.channel.Channel;
import app.channel.SampleBuffer;
import app.channel.InputController;
import app.channel.RenderFlags;
import app.device.InputBase;
import app.device.InputChannel;
import app.scope.ScopeController;
import app.scope.SettingsStore;
import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.opengl.YtGLSurfaceView;
import xyz.zenlenex.scoppy.ui.view.WavePointRecordView;

/** The Y-T frame built from the Demo input's signal. */
@RunWith(RobolectricTestRunner.class)
public class TraceRendererTest {
    // The Demo board: CH1 1000 Hz, amplitude 95 counts; CH2 800 Hz, amplitude 63; 8-bit samples over 3.3 V.
    private static final float VOLTS_PER_COUNT = 3.3f / 255;

    @Test
    public void frameHoldsTriggeredTracesMeasurementsAndRecordBar() {
        ScopeScreen screen = new ScopeScreen();
        YtGLSurfaceView view = screen.activity.findViewById(R.id.scope_gl_surface_view_main);
        ScopeController scope = ScopeScreen.attach(view);
        TraceRenderer renderer = (TraceRenderer) view.getScopeRenderer();
        screen.run();
        SpectrumState frame = renderer.frameResult.touch;
        ScopeScreen.drawUntil("traces", renderer, () -> frame.bandStride == 2 && frame.holdCounts[0] > 2 && frame.holdCounts[1] > 2);

        int points = scope.getSnapshot().pointCount;
        assertEquals(points, frame.bandCount);
        // The traces are placed by the trigger: its sample sits in the middle of the samples drawn.
        InputChannel ch1 = frame.traces[0];
        int trigger = scope.triggerSettings.frameIndex;
        assertEquals(trigger, (frame.firstSample + frame.lastSample) / 2, 3);

        // Measurements: frequency from the period (picoseconds) and Vpp.
        assertMeasured(ch1.ch, 1000, 2 * 95 * VOLTS_PER_COUNT);
        assertMeasured(frame.traces[1].ch, 800, 2 * 63 * VOLTS_PER_COUNT);

        // The record bar shows the record, the samples on screen and the trigger.
        ScopeScreen.waitFor("record bar", () -> screen.activity.waveformView.barEnd == frame.lastSample);
        assertEquals(ch1.getSampleCount(), screen.activity.waveformView.pointCount);
        assertEquals(frame.firstSample, screen.activity.waveformView.barStart);

        // Stopped (the record stays), touching the bar at 60 % brings that part of the record to
        // the middle of the screen.
        screen.activity.findViewById(R.id.main_menu_run_button).performClick();
        ScopeScreen.waitFor("stopped", () -> scope.getMode() != 1);
        WavePointRecordView bar = screen.activity.waveformView;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.6f, 5, 0));
        int touched = (int) (0.6f * bar.pointCount);
        // (within 20 samples or so: the bar takes a new trigger position only when it moves by more)
        ScopeScreen.drawUntil("bar touch", renderer, () -> Math.abs((frame.firstSample + frame.lastSample) / 2 - touched) <= 24);

        // Panned far past the data, the frame pulls the offset back towards the data (never past zero).
        scope.setOffset(5000);
        ScopeScreen.drawUntil("pull back", renderer, () -> scope.getOffset() < 5000);
        assertTrue(scope.getOffset() > 0);
    }

    @Test
    public void rollModeEndsTheTracesWithTheNewestSamples() {
        ScopeScreen screen = new ScopeScreen();
        YtGLSurfaceView view = screen.activity.findViewById(R.id.scope_gl_surface_view_main);
        ScopeController scope = ScopeScreen.attach(view);
        TraceRenderer renderer = (TraceRenderer) view.getScopeRenderer();
        screen.run();
        SpectrumState frame = renderer.frameResult.touch;
        ScopeScreen.drawUntil("traces", renderer, () -> frame.bandStride > 0 && frame.lastSample > 0);
        // Stopped, so no new record resets the mode; then in roll mode, as a record in continuous
        // mode leaves the input, with no trigger search.
        screen.activity.findViewById(R.id.main_menu_run_button).performClick();
        ScopeScreen.waitFor("stopped", () -> scope.getMode() != 1);
        InputBase input = InputController.uiPoster.getCalibration(scope.host).getActiveMode();
        synchronized (input.channelsLock) {
            input.ready = true;
        }
        RenderFlags.INSTANCE.setGridVisible(true);
        int newest = frame.traces[0].getSampleCount() - 1;
        ScopeScreen.drawUntil("roll", renderer, () -> Math.abs(frame.lastSample - newest) <= 2);
    }

    @Test
    public void sincInterpolationResamplesShortTimebasesUnlessSwitchedOff() {
        ScopeScreen screen = new ScopeScreen();
        ScopeController scope = screen.activity.scoppy;
        InputBase input = InputController.uiPoster.getCalibration(scope.host).getActiveMode();
        screen.run();
        // At a fixed 500 kS/s (the top bar's rate menu) and the shortest time/div the record
        // holds too few samples: they are interpolated to a shorter sample period.
        screen.activity.findViewById(R.id.topui_sample_rate).performClick();
        ScopeScreen.idle();
        ScopeScreen.pickFromPopup(R.id.sample_rate_scope_menu_500k);
        scope.setTimebase(1);
        ScopeScreen.waitFor("interpolated", () -> input.startTime == 2000000 && input.getTimeoutNanos() < input.startTime);
        // Switched off in the display settings (pref sincinterp), the samples are kept as they came.
        SettingsStore settings = (SettingsStore) scope.host.settings;
        settings.flag = false;
        ScopeScreen.waitFor("raw samples", () -> input.getTimeoutNanos() == input.startTime);
    }

    private static void assertMeasured(Channel channel, float hz, float vpp) {
        assertEquals(hz, 1e12f / channel.timestamp, hz * 0.03f);
        assertEquals(vpp, channel.maxValue - channel.minValue, vpp * 0.03f);
    }

    @Test
    public void triggerSearchUsesDeviceTriggerElseNearestCrossingToTheMiddle() {
        SampleBuffer buffer = new SampleBuffer(8);
        buffer.append(new short[]{10, 200, 10, 10, 10, 200, 200, 10}, 8);
        // Nearest rising crossing of 100 to the middle (4) is at 5; falling at 7 (before: 2).
        assertEquals(5, AppContextProvider.findRisingEdge(null, buffer, 100, null));
        assertEquals(2, AppContextProvider.findFallingEdge(null, buffer, 100, null));
        assertEquals(Integer.MAX_VALUE, AppContextProvider.findRisingEdge(null, buffer, 250, null));
        buffer.setPosition(3);
        assertEquals(3, AppContextProvider.findRisingEdge(null, buffer, 100, null));
    }
}
