package app.channel;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import app.data.ScoppyHelper;
import app.device.InputBase;
import app.device.InputChannel;
import app.render.SpectrumState;
import app.render.TraceRenderer;
import app.scope.ScopeController;

/**
 * The sample export of the scope screen: the activity that owns it (owner), the kind of result
 * chosen in the export menu (secondary) and the launcher that asks for the target document
 * (tertiary, registered by the activity). exportSamples writes the chosen samples as CSV.
 */
public final class CompositeHelper {
    public final FragmentActivity owner;
    public ResultView secondary;
    public ActivityResultLauncher<String> tertiary;

    public CompositeHelper(FragmentActivity owner) {
        this.owner = owner;
    }

    /**
     * One row per sample: the time from the start of the record in seconds, then the value of each
     * shown channel of the active input in its unit (a header row names them). VISIBLE_SAMPLES
     * writes the samples of the last drawn frame; the other choices the whole record.
     */
    public final void exportSamples(OutputStream outputStream) throws IOException {
        ScopeController scope = ScopeController.companion.getScoppy(ScoppyHelper.createScopeViewModel(this.owner.getApplication()));
        InputBase input = InputController.uiPoster.getCalibration(scope.host).getActiveMode();
        Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        synchronized (input.channelsLock) {
            ArrayList<InputChannel> shown = new ArrayList<>();
            int count = Integer.MAX_VALUE;
            for (InputChannel channel : input.channels) {
                if (channel != null && channel.ch.isVisible()) {
                    shown.add(channel);
                    count = Math.min(count, channel.getSampleCount());
                }
            }
            if (shown.isEmpty()) {
                count = 0;
            }
            int first = 0;
            int last = count - 1;
            if (this.secondary == ResultView.VISIBLE_SAMPLES) {
                SpectrumState frame = TraceRenderer.lastFrame.touch;
                first = Math.max(frame.firstSample, 0);
                last = Math.min(frame.lastSample, count - 1);
            }
            // The sample period is in ps.
            double period = input.getTimeoutNanos() / 1.0E12d;
            StringBuilder line = new StringBuilder("Time (s)");
            for (InputChannel channel : shown) {
                line.append(',').append(channel.ch.getShortName());
            }
            writer.write(line.append('\n').toString());
            for (int index = first; index <= last; index++) {
                line.setLength(0);
                line.append(index * period);
                for (InputChannel channel : shown) {
                    line.append(',').append(channel.scaleToValue(channel.getSample(index, input.channelsLock)));
                }
                writer.write(line.append('\n').toString());
            }
        }
        writer.flush();
    }
}
