/*
 * Shows a snapshot of signal statistics for one channel in a dialog. The dialog can cover either
 * the whole sample record or only the span drawn on screen. onCreateDialog picks a scope or
 * logic-analyzer layout from the channel id, sets up the interval spinner and fills the values
 * once through updateMeasurements. updateMeasurements finds the matching input channel while
 * holding the channel lock and passes it to fillMeasurements. fillMeasurements reads the samples
 * in two passes: the first gets min, max, mean and RMS, and the second uses the midpoint between
 * min and max to find edges, pulses and duty cycle. It then writes each result into whatever
 * TextViews the inflated layout contains.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.text.DecimalFormat;

import androidx.appcompat.app.AlertDialog;
import app.channel.ChannelId;
import app.channel.InputController;
import app.data.ScoppyHelper;
import app.device.InputBase;
import app.device.InputChannel;
import app.device.SharedHelper;
import app.diagnostics.DialogCancelListener;
import app.util.Formats;
import app.render.SpectrumState;
import app.render.TraceRenderer;
import app.scope.AndroidLogger;
import app.scope.MilliFrequency;
import app.scope.ScopeController;
import app.scope.TimeUtils;
import app.util.Check;

public final class MeasurementDialog extends DialogFragment {

    public static final ChannelAction Companion = new ChannelAction(0, 0);
    /**
     * Index into the spinner labels: 0 means the whole sample record and 1 means the on-screen
     * span. It is static, so the choice carries over to the next dialog instance.
     */
    public static int selectedInterval;

    /**
     * Makes two passes over the same index range. The second pass needs the mean and midpoint from
     * the first, which is why the samples are read twice rather than once.
     */
    public static void fillMeasurements(View view, InputChannel channel, int interval, SharedHelper sharedHelper) {
        int count = channel.getSampleCount();
        if (count <= 0) {
            return;
        }
        int startIndex = 0;
        int lastIndex = count - 1;
        // Interval 1 narrows the range to the first and last sample of the last rendered frame.
        if (interval == 1) {
            SpectrumState spectrumState = TraceRenderer.lastFrame.touch;
            startIndex = spectrumState.firstSample;
            lastIndex = spectrumState.lastSample;
        }
        // At least two samples are needed. A negative start or a span such as first = last = 5
        // leaves every field as it was.
        if (startIndex < 0 || lastIndex <= startIndex) {
            return;
        }
        // Inclusive range, so start 10 and last 19 give 10 samples.
        int sampleCount = (lastIndex - startIndex) + 1;
        float vMin = Float.MAX_VALUE;
        float vMax = -Float.MAX_VALUE;
        double sum = 0.0d;
        double sumSquares = 0.0d;
        for (int index = startIndex; index <= lastIndex; index++) {
            float value = channel.scaleToValue(channel.getSample(index, sharedHelper));
            if (value < vMin) {
                vMin = value;
            }
            if (value > vMax) {
                vMax = value;
            }
            double sample = value;
            sum += sample;
            sumSquares += sample * sample;
        }
        float range = vMax - vMin;
        // Threshold for edge detection
        float mid = (vMin + vMax) / 2;
        double mean = sum / sampleCount;
        // RMS is the square root of the mean of the squares; for samples 1 V and 3 V that is
        // sqrt((1 + 9) / 2) ≈ 2.24 V.
        double rms = Math.sqrt(sumSquares / sampleCount);

        int firstRisingIndex = -1;
        int lastRisingIndex = -1;
        int lastFallingIndex = -1;
        int minPulseSamples = Integer.MAX_VALUE;
        // Starting prev at Float.MAX_VALUE means the first sample can never look like a rising
        // edge, because prev < mid is false.
        float prev = Float.MAX_VALUE;
        double variance = 0.0d;
        int risingCount = 0;
        int fallingCount = 0;
        int highTotal = 0;
        int cycleHigh = 0;
        int sampleTotal = 0;
        int cycleSamples = 0;
        int posPulseCount = 0;
        int negPulseCount = 0;
        for (int index = startIndex; index <= lastIndex; index++) {
            float value = channel.scaleToValue(channel.getSample(index, sharedHelper));
            double deviation = value - mean;
            variance += deviation * deviation;
            // A rising edge is a step from below mid to at or above it, so a sample exactly at mid
            // counts as high.
            if (prev < mid && value >= mid) {
                if (firstRisingIndex < 0) {
                    firstRisingIndex = index;
                }
                risingCount++;
                // Duty cycle only counts whole cycles between rising edges
                if (risingCount >= 2) {
                    // Each later rising edge closes the cycle before it. The samples before the
                    // first rising edge, and the samples after the last one, never reach the
                    // totals.
                    highTotal += cycleHigh;
                    sampleTotal += cycleSamples;
                    cycleHigh = 0;
                    cycleSamples = 0;
                }
                // A negative pulse runs from the last falling edge to this rising edge; for
                // example, falling at 40 and rising at 55 gives 15 samples.
                if (lastFallingIndex >= 0) {
                    int width = index - lastFallingIndex;
                    if (width < minPulseSamples) {
                        minPulseSamples = width;
                    }
                    negPulseCount++;
                }
                lastRisingIndex = index;
            } else if (index > startIndex && prev >= mid && value < mid) {
                fallingCount++;
                if (lastRisingIndex >= 0) {
                    int width = index - lastRisingIndex;
                    if (width < minPulseSamples) {
                        minPulseSamples = width;
                    }
                    posPulseCount++;
                }
                lastFallingIndex = index;
            }
            // The flush above runs before this count, so the sample at a rising edge is counted
            // toward the new cycle, not the old one.
            if (risingCount >= 1) {
                if (value >= mid) {
                    cycleHigh++;
                }
                cycleSamples++;
            }
            prev = value;
        }
        // Population standard deviation: the sum of squared deviations is divided by the sample
        // count, not by count - 1.
        double stddev = Math.sqrt(variance / sampleCount);
        InputBase input = channel.input;
        String freqText;
        String periodText;
        if (risingCount > 1) {
            // Sample positions scaled by the sample interval give picoseconds
            long sampleInterval = input.getTimeoutNanos();
            int defaultMode = TimeUtils.DEFAULT_MODE;
            // Averages the distance between the first and last rising edge. For example, edges at
            // 100, 200 and 300 give (300 - 100) / 2 = 100 sample intervals per period.
            long period = sampleInterval * (lastRisingIndex - firstRisingIndex) / (risingCount - 1);
            DecimalFormat decimalFormat = Formats.decimal;
            float periodValue = period;
            // Dividing by 1E12 turns picoseconds into seconds, and frequency is the reciprocal,
            // 1E12 / period.
            periodText = SharedHelper.formatWithUnit(periodValue / 1E12F, 4, "s", false);
            freqText = SharedHelper.formatWithUnit(1E12F / periodValue, 4, "Hz", false);
        } else {
            freqText = "-";
            periodText = "-";
        }
        String duty = "-";
        // Duty cycle is the high samples over all samples in the closed cycles; for example, 50
        // high out of 100 gives 50%.
        if (risingCount > 1 && sampleTotal > 0) {
            duty = Formats.percent.format(Float.valueOf((highTotal * 100.0f) / sampleTotal)) + "%";
        }
        String bitrateText;
        String minPulseText;
        // minPulseSamples stays at Integer.MAX_VALUE until at least one full pulse, bounded by a
        // rising and a falling edge, has been seen.
        if (minPulseSamples <= 0 || minPulseSamples >= Integer.MAX_VALUE) {
            bitrateText = "-";
            minPulseText = "-";
        } else {
            // The shortest pulse in picoseconds drives both the minimum-pulse text and the bitrate
            // text. The bitrate comes from TimeUtils.toPeriod of that duration.
            long minPulse = input.getTimeoutNanos() * minPulseSamples;
            bitrateText = MilliFrequency.formatScaled(TimeUtils.toPeriod(minPulse), "bps");
            DecimalFormat decimalFormat = Formats.decimal;
            minPulseText = SharedHelper.formatWithUnit(minPulse / 1E12F, 4, "s", false);
        }
        // Both layouts use this method, and findViewById returns null for ids a layout lacks, so
        // each field is filled only when its view exists.
        TextView vminView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_vmin);
        if (vminView != null) {
            DecimalFormat decimalFormat2 = Formats.decimal;
            vminView.setText(": " + SharedHelper.formatWithUnit(vMin, 4, "V", false));
        }
        TextView vmaxView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_vmax);
        if (vmaxView != null) {
            DecimalFormat decimalFormat3 = Formats.decimal;
            vmaxView.setText(": " + SharedHelper.formatWithUnit(vMax, 4, "V", false));
        }
        TextView vppView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_vpp);
        if (vppView != null) {
            DecimalFormat decimalFormat4 = Formats.decimal;
            vppView.setText(": " + SharedHelper.formatWithUnit(range, 4, "V", false));
        }
        TextView vmeanView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_vmean);
        if (vmeanView != null) {
            DecimalFormat decimalFormat5 = Formats.decimal;
            vmeanView.setText(": " + SharedHelper.formatWithUnit((float) mean, 4, "V", false));
        }
        TextView vrmsView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_vrms);
        if (vrmsView != null) {
            DecimalFormat decimalFormat6 = Formats.decimal;
            vrmsView.setText(": " + SharedHelper.formatWithUnit((float) rms, 4, "V", false));
        }
        TextView freqView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_freq);
        if (freqView != null) {
            freqView.setText(": " + freqText);
        }
        TextView periodView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_period);
        if (periodView != null) {
            periodView.setText(": " + periodText);
        }
        TextView minPulseView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_min_pulse);
        if (minPulseView != null) {
            minPulseView.setText(": " + minPulseText);
        }
        TextView bitrateView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_bitrate);
        if (bitrateView != null) {
            bitrateView.setText(": " + bitrateText);
        }
        TextView posCountView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_pos_pulse_count);
        if (posCountView != null) {
            posCountView.setText(": " + posPulseCount);
        }
        TextView negCountView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_neg_pulse_count);
        if (negCountView != null) {
            negCountView.setText(": " + negPulseCount);
        }
        TextView risingCountView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_rising_edge_count);
        if (risingCountView != null) {
            risingCountView.setText(": " + risingCount);
        }
        TextView fallingCountView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_falling_edge_count);
        if (fallingCountView != null) {
            fallingCountView.setText(": " + fallingCount);
        }
        TextView stddevView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_vstddev);
        if (stddevView != null) {
            DecimalFormat decimalFormat7 = Formats.decimal;
            stddevView.setText(": " + SharedHelper.formatWithUnit((float) stddev, 4, "V", false));
        }
        TextView dutyView = (TextView) view.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_duty);
        if (dutyView != null) {
            dutyView.setText(": " + duty);
        }
    }

    /**
     * Scans the active mode's channels for the one whose channelIndex matches the selected
     * channel. A null slot is skipped. With no match, nothing is updated.
     */
    public static void updateMeasurements(View dialogView, ScopeController scopeController, app.channel.Channel selectedChannel, int interval) {
        InputChannel ch;
        InputBase activeMode = InputController.uiPoster.getCalibration(scopeController.host).getActiveMode();
        // The samples are read while holding channelsLock. That same lock object is also the
        // SharedHelper passed to getSample.
        synchronized (activeMode.channelsLock) {
            InputChannel[] channelsArray = activeMode.channels;
            SharedHelper sharedHelper = activeMode.channelsLock;
            int length = channelsArray.length;
            int index = 0;
            while (true) {
                if (index >= length) {
                    ch = null;
                    break;
                }
                InputChannel it = channelsArray[index];
                if (it != null) {
                    app.channel.Channel channel = it.ch;
                    int channelIndex = selectedChannel.channelIndex;
                    if (channel.channelIndex == channelIndex) {
                        ch = it;
                        break;
                    }
                }
                index++;
            }
            if (ch != null) {
                fillMeasurements(dialogView, ch, interval, sharedHelper);
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final int channelId;
        final View customLayout;
        final Activity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            throw new IllegalStateException("Activity cannot be null");
        }
        Application application = fragmentActivity.getApplication();
        Check.expectNotNull(application, "fragmentActivity.application");
        AndroidLogger scoppyCtx = ScoppyHelper.createScopeViewModel(application);
        final ScopeController scopeController = ScopeController.companion.getScoppy(scoppyCtx);
        channelId = requireArguments().getInt("chid");
        final app.channel.Channel selectedChannel = InputController.uiPoster.getCalibration(scoppyCtx).getRange(channelId);
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        Check.expectNotNull(layoutInflater, "requireActivity().layoutInflater");
        // Analog and math channels get the scope layout; other channels get the logic-analyzer
        // layout, which may lack some measurement views.
        if (ChannelId.isAnalogOrMath(channelId)) {
            customLayout = layoutInflater.inflate(xyz.zenlenex.scoppy.R.layout.all_measurements_scope, null);
        } else {
            customLayout = layoutInflater.inflate(xyz.zenlenex.scoppy.R.layout.all_measurements_la, null);
        }
        Check.expectNotNull(customLayout, "customLayout");
        String[] intervalLabels = {"Sample Record", "Screen"};
        Context spn_ctx = customLayout.getContext();
        ArrayAdapter<String> sampling_mode_adapt = new ArrayAdapter<>(spn_ctx, android.R.layout.simple_spinner_dropdown_item, intervalLabels);
        Spinner sampling_mode_spinner = (Spinner) customLayout.findViewById(xyz.zenlenex.scoppy.R.id.all_measurements_interval_spinner);
        sampling_mode_spinner.setAdapter(sampling_mode_adapt);
        // Guards the selection so that only 0 or 1 is ever applied to the two-item spinner.
        if (selectedInterval >= 0 && selectedInterval < 2) {
            sampling_mode_spinner.setSelection(selectedInterval);
        }
        // The listener gets the same layout, controller and channel that the first fill below
        // uses.
        sampling_mode_spinner.setOnItemSelectedListener(new ModeSelectListener(this, customLayout, scopeController, selectedChannel, 0));
        // Fills the values once before the dialog is shown, using the interval remembered from the
        // last time.
        updateMeasurements(customLayout, scopeController, selectedChannel, selectedInterval);
        final AlertDialog.Builder dialog = new AlertDialog.Builder(fragmentActivity);
        dialog.setView(customLayout);
        dialog.setTitle("Measurement Snapshot - " + selectedChannel.getShortName());
        dialog.setNegativeButton("Close", new DialogCancelListener(3));
        // Help is created without a listener; the show listener receives both the dialog and this
        // fragment.
        dialog.setNeutralButton("Help", null);
        final AlertDialog alert = dialog.create();
        alert.setOnShowListener(new DialogShowListener2(alert, this));
        return alert;
    }
}
