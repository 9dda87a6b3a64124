package app.channel;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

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
     * writes the samples of the last drawn frame, SAMPLE_RECORD the whole record. FRAMEPOINT_RESULTS
     * writes the points of the last drawn frame instead, one row per point at its time in the record.
     */
    public final void exportSamples(OutputStream outputStream) throws IOException {
        ScopeController scope = ScopeController.companion.getScoppy(ScoppyHelper.createScopeViewModel(this.owner.getApplication()));
        InputBase input = InputController.uiPoster.getCalibration(scope.host).getActiveMode();
        Writer writer = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
        SpectrumState frame = TraceRenderer.lastFrame.touch;
        boolean points = this.secondary == ResultView.FRAMEPOINT_RESULTS;
        synchronized (input.channelsLock) {
            ArrayList<InputChannel> shown = new ArrayList<>();
            int count = Integer.MAX_VALUE;
            // The frame's bands follow its traces.
            for (InputChannel channel : points ? Arrays.copyOf(frame.traces, frame.bandStride) : input.channels) {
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
                first = Math.max(frame.firstSample, 0);
                last = Math.min(frame.lastSample, count - 1);
            }
            // The sample period is in ps.
            double period = input.getTimeoutNanos() / 1.0E12d;
            // A point is sampleCount vertices of x (the point's number on screen), y (the sample
            // drawn, or one interpolated between samples) and z; a point spans pointSpan ps, and
            // the first point drawn shows sample firstSample, the first that starts in its span.
            int stride = frame.sampleCount * 3;
            long span = scope.getSnapshot().pointSpan;
            long sample = input.getTimeoutNanos();
            long start = 0;
            if (points) {
                first = frame.firstIndex / stride;
                last = first + frame.bandCount / frame.sampleCount - 1;
                start = (frame.firstSample - (first * span + sample - 1) / sample) * sample;
            }
            StringBuilder line = new StringBuilder("Time (s)");
            for (InputChannel channel : shown) {
                line.append(',').append(channel.ch.getShortName());
            }
            writer.write(line.append('\n').toString());
            for (int index = first; index <= last; index++) {
                line.setLength(0);
                line.append(points ? (start + index * span) / 1.0E12d : index * period);
                for (InputChannel channel : shown) {
                    float value = points ? frame.bands[Arrays.asList(frame.traces).indexOf(channel)][index * stride + stride - 2] : channel.getSample(index, input.channelsLock);
                    line.append(',').append(channel.scaleToValue(value));
                }
                writer.write(line.append('\n').toString());
            }
        }
        writer.flush();
    }
}
