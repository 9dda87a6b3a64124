/*
 * Keeps a text overlay of live measurements for one channel. The constructor binds the heading and
 * content views, the click and long-click handlers, and two listener objects. register attaches
 * those listeners to the channel, loadSettings copies the per-measurement enabled flags, and
 * update rebuilds the text from the channel's current min, max, timestamp and ratio.
 * updateVisibility decides whether the overlay is shown and refreshes the text only when it is.
 * Both update and updateVisibility read the options map's simple flag while holding that map's
 * monitor.
 */
package app.diagnostics;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;


import app.channel.Channel;
import app.channel.ChannelDispatcher;
import app.channel.ChannelId;
import app.channel.MeasureType;
import app.channel.TypeStateMap;
import app.listeners.ViewClickHandler;
import app.scope.MilliFrequency;
import app.scope.ScopeController;
import app.scope.TimeUtils;
import app.sheet.EventDispatcher;
import app.util.Formats;
import app.text.TextCheck;
import app.util.Check;

import xyz.zenlenex.scoppy.R;

public final class ChannelOverlay extends TextCheck {
    public final FragmentActivity activity;
    public final Channel channel;
    public final View rootView;
    public final TextView overlayContent;
    public final ScopeController scoppy;
    /**
     * Each show flag starts true in the constructor and keeps that value until loadSettings
     * overwrites it from the channel options.
     */
    public boolean showMin;
    public boolean showMax;
    public boolean showPeakToPeak;
    public boolean showFrequency;
    public boolean showTime;
    public boolean showDuty;
    /**
     * True for math channels. It selects the shorter labels, such as Min: instead of Vmin:, and
     * causes the channel's expression to be added to the heading.
     */
    public final boolean useShortLabels;
    public final EventDispatcher channelListener;
    public final ChannelDispatcher stateListener;

    public ChannelOverlay(FragmentActivity activity, ScopeController scoppy, Channel channel, int viewId) {
        super();
        this.activity = activity;
        this.scoppy = scoppy;
        this.channel = channel;

        Check.checkParameter(scoppy, "scoppy");
        Check.checkParameter(channel, "channel");

        this.rootView = this.activity.findViewById(viewId);
        TextView header = this.rootView.findViewById(R.id.channel_overlay_heading);
        this.overlayContent = this.rootView.findViewById(R.id.channel_overlay_content);
        this.showMin = true;
        this.showMax = true;
        this.showPeakToPeak = true;
        this.showFrequency = true;
        this.showTime = true;
        this.showDuty = true;
        this.useShortLabels = ChannelId.isMath(this.channel.channelIndex);
        this.rootView.setOnClickListener(new ViewClickHandler(2, this));
        this.rootView.setOnLongClickListener(new LongClickDispatcher(0, this));
        header.setText(this.channel.getShortName());
        if (this.useShortLabels) {
            // For a math channel the heading becomes its short name followed by = and the text
            // that toExpression builds from the config's expression.
            header.append("=" + this.channel.getConfig().buildExpression().toExpression("", false));
        }
        // These listeners are only created here; register must be called to attach them to the
        // channel's base state and to the channel itself.
        this.channelListener = new EventDispatcher(3, this);
        this.stateListener = new ChannelDispatcher(4, this);
    }

    @Override public void update() {
        Channel channel = this.channel;
        TypeStateMap options;

        options = channel.options;
        boolean active = false;
        // Reads simple while holding the options monitor, the same lock that updateVisibility
        // takes.
        synchronized (options) {
            active = options.simple;
        }

        // When simple is off, a primary device leaves the existing text untouched, while a
        // secondary device has its content cleared to an empty string.
        if (!active) {
            TextView content = this.overlayContent;
            if (!this.scoppy.device.isSecondary()) {
                return;
            }

            content.setText("");
        } else {
            StringBuilder output = new StringBuilder("");
            float minV = this.channel.getMinValue();
            float maxV = this.channel.getMaxValue();
            String value;

            if (this.showMin) {
                // NaN or infinite values show as -. Non-negative values use the positive
                // two-decimal format and negative ones use the signed two-decimal format.
                if (!Float.isNaN(minV) && !Float.isInfinite(minV)) {
                    if (minV >= 0.0F) {
                        value = Formats.positiveTwoDecimalFormat.format(this.channel.getMinValue());
                        Check.checkValue(value, "NumberUtil.positiveTwoDe…rmat.format(channel.minY)");
                    } else {
                        value = Formats.twoDecimalFormat.format(this.channel.getMinValue());
                        Check.checkValue(value, "Formats.twoDecimalFormat.format(channel.minY)");
                    }
                } else {
                    value = "-";
                }

                if (this.useShortLabels) {
                    output.append("Min: ").append(value);
                } else {
                    output.append("Vmin: ").append(value);
                }
            }

            if (this.showMax) {
                // A newline is added only when earlier lines exist, so disabled measurements leave
                // no blank lines. With only max enabled, the text starts directly at Vmax:.
                if (output.length() > 0) {
                    output.append("\n");
                }

                if (!Float.isNaN(maxV) && !Float.isInfinite(maxV)) {
                    if (maxV >= 0.0F) {
                        value = Formats.positiveTwoDecimalFormat.format(this.channel.getMaxValue());
                        Check.checkValue(value, "NumberUtil.positiveTwoDe…rmat.format(channel.maxY)");
                    } else {
                        value = Formats.twoDecimalFormat.format(this.channel.getMaxValue());
                        Check.checkValue(value, "Formats.twoDecimalFormat.format(channel.maxY)");
                    }
                } else {
                    value = "-";
                }

                if (this.useShortLabels) {
                    output.append("Max: ").append(value);
                } else {
                    output.append("Vmax: ").append(value);
                }
            }

            if (this.showPeakToPeak) {
                if (output.length() > 0) {
                    output.append("\n");
                }

                // Peak-to-peak needs both bounds finite. For example, min -0.5 and max 3.2 pass
                // 3.7 to the formatter, while a NaN or infinity in either bound shows -.
                if (!Float.isNaN(minV) && !Float.isNaN(maxV) && !Float.isInfinite(minV) && !Float.isInfinite(maxV)) {
                    value = Formats.positiveTwoDecimalFormat.format(maxV - minV);
                    Check.checkValue(value, "NumberUtil.positiveTwoDe…ormat.format(maxY - minY)");
                } else {
                    value = "-";
                }

                if (this.useShortLabels) {
                    output.append("PP: ").append(value);
                } else {
                    output.append("Vpp: ").append(value);
                }

            }

            // A zero timestamp shows - for both frequency and time; otherwise this single read of
            // the timestamp is what gets formatted.
            long ts = this.channel.getTimestamp();
            if (this.showFrequency) {
                if (output.length() > 0) {
                    output.append("\n");
                }

                if (this.channel.getTimestamp() != 0L) {
                    // The frequency text comes from converting the timestamp with
                    // TimeUtils.toPeriod and formatting the result scaled with the Hz unit.
                    value = MilliFrequency.formatScaled(TimeUtils.toPeriod(ts), "Hz");
                } else {
                    value = "-";
                }

                output.append("Freq: ").append(value);
            }

            if (this.showTime) {
                if (output.length() > 0) {
                    output.append("\n");
                }

                if (this.channel.getTimestamp() != 0L) {
                    value = TimeUtils.formatTime(ts);
                } else {
                    value = "-";
                }

                output.append("Time: ").append(value);
            }

            if (this.showDuty) {
                if (output.length() > 0) {
                    output.append("\n");
                }

                // A negative ratio shows -; zero and above are formatted with the percent format
                // and given a % suffix.
                if (this.channel.getRatio() >= 0.0F) {
                    value = Formats.percentFormat.format(this.channel.getRatio()) + "%";
                } else {
                    value = "-";
                }

                output.append("Duty: ").append(value);
            }

            this.overlayContent.setText(output.toString());
        }
    }

    public final void register() {
        this.channel.baseState.addListener(this.channelListener);
        this.channel.addListener(this.stateListener);
    }

    /** Reads which measurements are enabled for this channel. */
    public final void loadSettings() {
        Channel channel = this.channel;
        this.showMin = channel.options.getState(MeasureType.V_MIN).enabled;
        this.showMax = channel.options.getState(MeasureType.V_MAX).enabled;
        this.showPeakToPeak = channel.options.getState(MeasureType.V_PP).enabled;
        this.showFrequency = channel.options.getState(MeasureType.FREQ).enabled;
        this.showTime = channel.options.getState(MeasureType.TIME).enabled;
        this.showDuty = channel.options.getState(MeasureType.DUTY).enabled;
    }

    /**
     * The values are Android's View.VISIBLE (0) and View.GONE (8). A hidden channel is always
     * gone, and a visible channel on a secondary device is always shown. On a primary device, a
     * visible channel is shown only when the options' simple flag is set. The text is rebuilt only
     * when the view ends up visible.
     */
    public final void updateVisibility() {
        int isVisible = 0;
        if (this.channel.isVisible()) {
            if (!this.scoppy.device.isSecondary()) {
                TypeStateMap options = this.channel.options;
                synchronized (options) {
                    isVisible = options.simple ? 0 : 8;
                }
            }
        } else {
            isVisible = 8;
        }

        this.rootView.setVisibility(isVisible);
        if (this.rootView.getVisibility() == 0) {
            this.update();
        }

    }
}
