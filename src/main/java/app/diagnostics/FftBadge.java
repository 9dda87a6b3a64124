/*
 * Badge that shows one spectrum frequency figure and opens the matching editor when tapped. The
 * kind fixed at construction picks the view id, the label, the value update formats from the
 * controller's renderer settings, and the click response. Each editor dialog posts an action that
 * changes the renderer range; the RBW kind only shows a message.
 */
package app.diagnostics;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.dialog.ChannelAction;
import app.scope.FloatFrequency;
import app.scope.ScopeController;
import app.spectrum.SpectrumSettings;
import kotlin.text.StringsKt;
import app.util.Check;

import xyz.zenlenex.scoppy.R;

/**
 * Spectrum badge; kind 0 = centre, 1 = RBW, 2 = span, 3 = start, 4 = stop.
 */
public final class FftBadge extends HorizontalBadge {
    public final FragmentActivity activity;

    public final int kind;

    public final ScopeController scoppy;

    public FftBadge(FragmentActivity activity, ScopeController scoppy, int kind) {
        // Any kind outside 1..4, 0 included, gets the centre view id and the "CENTER" label.
        super(activity, scoppy, (kind == 1) ? R.id.fft_rbw_badge : ((kind == 2) ? R.id.fft_span_badge : ((kind == 3) ? R.id.fft_start_badge : ((kind == 4) ? R.id.fft_stop_badge : R.id.fft_centre_badge))), (kind == 1) ? "RBW" : ((kind == 2) ? "SPAN" : ((kind == 3) ? "START" : ((kind == 4) ? "STOP" : "CENTER"))));
        this.kind = kind;
        this.activity = activity;
        this.scoppy = scoppy;
    }

    @Override
    public final void update() {
        int kind = this.kind;
        TextView textView = this.contentView;
        ScopeController scoppy = this.scoppy;
        if (kind == 0) {
            SpectrumSettings spectrum = scoppy.renderer;
            // Midpoint of the range, e.g. min 1000 and max 5000 give 3000 Hz.
            textView.setText(FloatFrequency.formatHz((spectrum.rangeMax + spectrum.rangeMin) / 2.0f));
            return;
        }
        if (kind == 1) {
            SpectrumSettings spectrum = scoppy.renderer;
            int unit = spectrum.unit;
            // RBW is offset divided by unit; a zero unit shows 0 instead of dividing by zero.
            textView.setText(FloatFrequency.formatHz((unit == 0) ? 0.0f : (spectrum.offset / unit)));
            return;
        }
        if (kind == 2) {
            SpectrumSettings spectrum = scoppy.renderer;
            // Width of the range, e.g. 5000 - 1000 gives 4000 Hz.
            textView.setText(FloatFrequency.formatHz(spectrum.rangeMax - spectrum.rangeMin));
            return;
        }
        if (kind == 3) {
            textView.setText(FloatFrequency.formatHz(scoppy.renderer.getRangeMin()));
            return;
        }
        // Reached for kind 4 and for any kind not matched above, so those show the stop value.
        textView.setText(FloatFrequency.formatHz(scoppy.renderer.getRangeMax()));
    }

    @Override
    public final void onBadgeClick(View view) {
        int kind = this.kind;
        FragmentActivity activity = this.activity;
        if (kind == 0) {
            CentreFrequencyAction dialog = new CentreFrequencyAction();
            ChannelAction.setTitle(dialog, "Center");
            // The tag names the fragment in the support FragmentManager; the title is set before
            // show.
            dialog.show(activity.getSupportFragmentManager(), "FftCentreDialogFragment");
            return;
        }
        if (kind == 1) {
            // Newlines are replaced with spaces so the message wraps as one paragraph; RBW has no
            // value to edit, so no dialog opens.
            Check.showMessage(activity, null, StringsKt.replace("Changing the sampling rate and/or record length will change the RBW. The sampling rate can be modified by adjusting\nthe (YT) Time/Div or you can specify a fixed rate by tapping the sample rate value at the top-left of the screen.\nThe app doesn't currently give you the option to change the record length but that feature should be available soon :)", "\n", " ", false), null);
            return;
        }
        if (kind == 2) {
            SpanAction dialog = new SpanAction();
            ChannelAction.setTitle(dialog, "Span");
            dialog.show(activity.getSupportFragmentManager(), "FftSpanDialogFragment");
            return;
        }
        if (kind == 3) {
            StartAction dialog = new StartAction();
            ChannelAction.setTitle(dialog, "Start");
            dialog.show(activity.getSupportFragmentManager(), "FftStartDialogFragment");
            return;
        }
        // Kind 4 and any other unmatched kind open the Stop dialog.
        StopAction dialog = new StopAction();
        ChannelAction.setTitle(dialog, "Stop");
        dialog.show(activity.getSupportFragmentManager(), "FftStopDialogFragment");
    }
}
