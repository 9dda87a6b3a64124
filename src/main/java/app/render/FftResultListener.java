/*
 * Hands a computed result to the FFT fragment on the main thread, with the handling picked by the
 * kind fixed at construction. For kind 0 it casts the result to SpectrumSettings, checks it for
 * null and asks the fragment to refresh its scale labels. Any other kind casts the result to a
 * peak TraceBuffer and posts a DispatchTask with code 14 that carries it.
 */
package app.render;


import app.util.Check;
import app.device.SharedHelper;
import app.session.ResultListener;
import app.spectrum.TraceBuffer;
import app.spectrum.SpectrumSettings;
import app.tasks.DispatchTask;
import xyz.zenlenex.scoppy.ui.opengl.FftGLFragment;

/**
 * One listener serves two result types chosen by kind. Kind 0 expects SpectrumSettings, and any
 * other value a TraceBuffer of peaks.
 */
public final class FftResultListener implements ResultListener {
	public final int kind;
	public final FftGLFragment fragment;

	public FftResultListener(FftGLFragment fftGLFragment, int i) {
		this.kind = i;
		this.fragment = fftGLFragment;
	}

	@Override
	public final void onResult(Object obj) {
		int i = this.kind;
		FftGLFragment fftGLFragment = this.fragment;
		// Each branch casts before the null check, so a result of the wrong type fails with
		// ClassCastException, while a null result passes the cast and fails the check.
		switch (i) {
			case 0:
				Check.notNullParam((SpectrumSettings) obj, "t");
				// The settings object is not passed on; only the label refresh is scheduled.
				SharedHelper.runOnMainThread(() -> fftGLFragment.updateScaleLabels());
				return;
			default:
				TraceBuffer peaks = (TraceBuffer) obj;
				Check.notNullParam(peaks, "t");
				SharedHelper.runOnMainThread(new DispatchTask(fftGLFragment, 14, peaks));
		}
	}
}
