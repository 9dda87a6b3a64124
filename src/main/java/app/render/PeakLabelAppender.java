/*
 * Appends a peak summary to a TextView when it is invoked with a peak TraceBuffer, and returns
 * Unit so it can act as a one-argument function. It writes a heading of "Peak" or "Peaks"
 * according to the point count. It then adds one line per point that has a channel, giving the
 * channel's short name, the frequency formatted in Hz and the level formatted by the fragment.
 */
package app.render;

import android.widget.TextView;

import app.channel.Channel;
import app.util.Check;
import kotlin.Unit;
import app.device.InputChannel;
import kotlin.jvm.functions.Function1;
import app.scope.FloatFrequency;
import app.spectrum.TraceBuffer;
import app.task.LambdaBase;
import xyz.zenlenex.scoppy.ui.opengl.FftGLFragment;

public final class PeakLabelAppender extends LambdaBase implements Function1 {
	public final TextView peakLabel;
	public final FftGLFragment fragment;

	public PeakLabelAppender(TextView textView, FftGLFragment fftGLFragment) {
		super(1);
		this.peakLabel = textView;
		this.fragment = fftGLFragment;
	}

	@Override
	public final Object invoke(Object obj) {
		TraceBuffer peaks = (TraceBuffer) obj;
		Check.notNullParam(peaks, "it");
		int i = peaks.pointCount;
		TextView textView = this.peakLabel;
		// With zero points no heading is written and the loop adds nothing, so the label is left
		// as it was.
		if (i == 1) {
			textView.append("Peak");
		} else if (i > 1) {
			textView.append("Peaks");
		}
		int count = peaks.pointCount;
		for (int i2 = 0; i2 < count; i2++) {
			InputChannel trace = peaks.traces[i2];
			Channel channel2 = trace == null ? null : trace.ch;
			// Points with no trace or no channel are skipped, so fewer lines can follow than the
			// heading suggests.
			if (channel2 != null) {
				int i3 = peaks.channelCount;
				float f = peaks.levels[i2];
				FftGLFragment fftGLFragment = this.fragment;
				int defaultTag = FftGLFragment.DEFAULT_TAG;
				fftGLFragment.getClass();
				// Every point is formatted with the buffer's single channelCount and that point's
				// own level.
				String str2 = FftGLFragment.formatValue(i3, f);
				String str3 = "\n" + channel2.getShortName() + ": " + FloatFrequency.formatHz(peaks.samples[i2].value) + " " + str2;
				textView.append(str3);
			}
		}
		return Unit.INSTANCE;
	}
}
