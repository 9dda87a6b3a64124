package app.device;

import static app.device.FreshStart.input;
import static app.device.InputTestSupport.pressRun;
import static app.device.FreshStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.config.protocol.ConfigGroup;
import app.render.BaseGlSurfaceView;
import app.render.SpectrumState;
import app.render.TraceRenderer;
import app.scope.ScopeController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The Demo stream, Run / Stop of the stream and the board protocol as the Demo board speaks it. */
@RunWith(RobolectricTestRunner.class)
public class DemoInputTest {

    @After
    public void tearDown() {
        FreshStart.reset();
    }

    private static boolean filled(InputBase input, int channel) {
        InputChannel ch = input.channels[channel];
        return ch != null && ch.getSampleCount() > 0;
    }

    private static void clearBuffers(InputBase input) {
        for (InputChannel ch : input.channels) {
            if (ch != null && ch.buffer != null) {
                ch.buffer.clear();
            }
        }
    }

    @Test
    public void runStreamsSimulatedWaveformIntoChannelsAndYtFrame() throws Exception {
        ScopeActivity activity = FreshStart.start(204L);
        InputBase input = input(activity);
        assertTrue(input instanceof FrontendSession);
        assertFalse(filled(input, 0));

        pressRun(activity);
        assertTrue(waitFor(10000, () -> filled(input, 0) && filled(input, 1)));

        // The GL thread's part: the Y-T view's renderer builds its frame from those samples.
        BaseGlSurfaceView yt = activity.findViewById(R.id.scope_gl_surface_view_main);
        TraceRenderer renderer = (TraceRenderer) yt.scopeRenderer;
        assertTrue(waitFor(10000, () -> renderer.getScope() != null));
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[] {GL10.class}, (p, m, a) -> null);
        renderer.onSurfaceCreated(gl, new EGLConfig() { });
        renderer.onSurfaceChanged(gl, yt.getWidth(), yt.getHeight());
        renderer.onDrawFrame(gl);
        SpectrumState frame = renderer.frameResult.touch;
        assertTrue(frame.bandStride >= 2);
        assertTrue(frame.bandCount > 0);
        // The Demo's sine is centred on mid-scale and swings both ways.
        assertTrue(frame.maxValues[0] > frame.minValues[0]);
    }

    @Test
    public void stopEndsTheStreamAndRunResumesIt() throws Exception {
        ScopeActivity activity = FreshStart.start(204L);
        InputBase input = input(activity);
        pressRun(activity);
        TextView status = activity.findViewById(R.id.run_status_overlay);
        assertTrue(waitFor(10000, () -> filled(input, 0) && status.getText().toString().startsWith("RUN")));

        pressRun(activity);
        assertTrue(waitFor(10000, () -> activity.scoppy.getMode() == 2 && status.getText().toString().startsWith("STOP")));
        Thread.sleep(500);
        clearBuffers(input);
        Thread.sleep(1000);
        assertFalse("no frames after Stop", filled(input, 0));

        pressRun(activity);
        assertTrue("frames again after Run", waitFor(10000, () -> filled(input, 0)));
    }

    @Test
    public void handshakeConfigAndParameterReplyGoThrough() throws Exception {
        ScopeActivity activity = FreshStart.start(204L);
        ScopeController scope = activity.scoppy;
        InputBase input = input(activity);
        pressRun(activity);
        // 89 ping out, 60 device info in: the board is synced (status 3) and described.
        assertTrue(waitFor(10000, () -> input.status == 3));
        String summary = DeviceInfo.lock.getFefConfig(scope.host).getSummary();
        assertTrue(summary, summary.contains("Firmware Version:"));

        // 90 config request out, 62 config in: the board's profile reaches the controller.
        input.onGroupChanged(ConfigGroup.CONFIG_GROUP_ALL);
        assertTrue(waitFor(10000, () -> scope.getWaveform() != null && "SCOPPY-DEMO".equals(scope.getWaveform().label)));

        // 63 parameter reply in. The Demo board sends none: once Stop has ended its stream, one
        // is handed to the input the way every transport hands it a board's bytes.
        pressRun(activity);
        assertTrue(waitFor(10000, () -> scope.getMode() == 2));
        Thread.sleep(300);
        // Transaction 0, one value, 20: input mode 3.
        ((FrontendSession) input).receiveData(new byte[] {-1, 0, 14, 63, 68, 1, 0, 0, 0, 1, 0, 0, 0, 20}, 0, 14);
        assertEquals(3, input.getMode());
        // Any other transaction leaves the mode alone.
        ((FrontendSession) input).receiveData(new byte[] {-1, 0, 14, 63, 68, 1, 0, 7, 0, 1, 0, 0, 0, 40}, 0, 14);
        assertEquals(3, input.getMode());
    }
}
