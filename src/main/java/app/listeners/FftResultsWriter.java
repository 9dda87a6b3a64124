/*
 * Writes FFT output into the fragment's results text view. It replaces the text with a timestamped
 * header, then appends one line per bin in the lower half of a fixed 2048-point transform, giving
 * the index, frequency, real part and that part scaled by 2/2048. It changes views, so it has to
 * run on the main thread.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import app.util.Check;
import app.complex.Complex;

import xyz.zenlenex.scoppy.R;

public final class FftResultsWriter implements Runnable {
    public final int sampleCount;
    public final float sampleRate;
    public final Complex[] results;
    public final FftFragment fragment;

    public FftResultsWriter(FftFragment frag, float rate, Complex[] vals) {
        fragment = frag;
        sampleCount = 2048;
        sampleRate = rate;
        results = vals;
    }

    @Override
    public final void run() {
        int defaultTab = FftFragment.DEFAULT_TAB;
        FftFragment fragment = this.fragment;
        Check.checkParameterIsNotNull(fragment, "this$0");
        Complex[] values = this.results;
        Check.checkParameterIsNotNull(values, "$values");
        View view = fragment.getView();
        if (view != null) {
            TextView textView = (TextView) view.findViewById(R.id.fft_results_textview);
            textView.setText("Computed results go here: " + System.currentTimeMillis() + "\n");
            // The count is fixed at 2048, so values must hold at least 1024 non-null entries or
            // the loop throws.
            int count = sampleCount;
            float rate = sampleRate;
            int half = count / 2;
            for (int index = 0; index < half; index++) {
                // Bin frequency is index × rate / count; at a rate of 1000, index 10 gives 10000 /
                // 2048 ≈ 4.9.
                float frequency = (((float) index) * rate) / ((float) count);
                Complex complex = values[index];
                Object[] args = new Object[4];
                args[0] = Integer.valueOf(index);
                args[1] = Float.valueOf(frequency);
                args[2] = Double.valueOf(complex.real);
                // Scaled amplitude: a real part of 1024 becomes 1024 × 2 / 2048 = 1.0.
                args[3] = Double.valueOf((complex.real * 2) / ((double) count));
                String format = String.format("%02d : %5.1f : %5.1f : %5.1f\n", Arrays.copyOf(args, 4));
                Check.checkExpressionValueIsNotNull(format, "format(format, *args)");
                textView.append(format);
            }
        }
    }
}
