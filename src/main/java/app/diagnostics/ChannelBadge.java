/*
 * Shows one channel on a badge: the top line holds volts per division, and the bottom line holds
 * the offset plus source and probe suffixes. When the channel is disabled, it shows "OFF" with
 * default colors instead. The constructor registers a ChannelDispatcher on the channel so changes
 * can reach this badge, and reset removes it. A tap opens the channel menu, whose clicks
 * BadgeMenuItemListener handles as type 1, and a long press opens the channel settings.
 */
package app.diagnostics;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import app.channel.Channel;
import app.channel.ChannelDispatcher;
import app.channel.ProbeRatio;
import app.channel.ProbeScale;
import app.device.InputBase;
import app.device.SharedHelper;
import app.scoppy.ui.ScoppyMenuHelper;
import app.scope.ScopeController;
import app.util.Formats;

import java.text.DecimalFormat;

import xyz.zenlenex.scoppy.R;

public final class ChannelBadge extends HorizontalBadge {
    public final FragmentActivity activity;
    public final ScopeController scoppy;
    public final InputBase input;
    public final Channel channel;
    public final ChannelDispatcher listener;

    public ChannelBadge(FragmentActivity activity, ScopeController scoppy, InputBase input, Channel channel, int badgeId) {
        super(activity, scoppy, badgeId, channel.getShortName());
        this.activity = activity;
        this.scoppy = scoppy;
        this.input = input;
        this.channel = channel;
        // Logic-analyser mode (compact badges) hides both text lines; 8 is View.GONE, so they take no space.
        if (scoppy.device.isSecondary()) {
            contentView.setVisibility(View.GONE);
            contentView2.setVisibility(View.GONE);
        }
        listener = new ChannelDispatcher(3, this);
        // reset removes this listener.
        channel.addListener(listener);
    }

    @Override
    public final void reset() {
        channel.removeListener(listener);
    }

    @Override
    public final void update() {
        float offset = channel.getOffsetPercent();
        float microUnits = 1000000;
        DecimalFormat decimal = Formats.decimal;
        // Offset and scale are held in millionths of a volt and are divided by 1,000,000 before
        // formatting, so a scale of 500000 is formatted as 0.5 with the V/div unit.
        String offsetText = SharedHelper.formatWithUnit(offset / microUnits, 3, "V", true);
        String scaleText = SharedHelper.formatWithUnit(channel.getScale() / microUnits, 3, "V/div", false);
        String sourceText;
        // A source suffix appears only when the channel type has more than one range: group 2
        // gives " F2", and group -1 with mode 1 gives " 1".
        if (channel.type.rangeCount() > 1) {
            StringBuilder builder;
            if (channel.getGroup() != -1) {
                builder = new StringBuilder(" F");
                builder.append(channel.getGroup());
            } else {
                builder = new StringBuilder(" ");
                Channel lock = channel;
                int inputIndex;
                synchronized (lock) {
                    inputIndex = lock.mode;
                }
                builder.append(inputIndex);
            }
            sourceText = builder.toString();
        } else {
            sourceText = "";
        }
        ProbeScale probe = channel.owner;
        // Probes at X1 add nothing; other ratios append the label from getLabel(false) after a
        // space.
        String probeText = probe.getUnit() == ProbeRatio.X1 ? "" : " " + probe.getLabel(false);
        contentView.setText(scaleText);
        contentView2.setText(offsetText + sourceText + probeText);
        if (channel.isEnabled()) {
            applyColors(true, channel.colorArgb, -16777216);
        } else {
            applyColors(false, null, null);
            contentView.setText("OFF");
            contentView2.setText("");
        }
    }

    @Override
    public final void onBadgeClick(View badgeView) {
        // Anchored to the badge's clickableView, not to the clicked view.
        PopupMenu popup = new PopupMenu(activity, clickableView);
        Menu menu = popup.getMenu();
        popup.getMenuInflater().inflate(R.menu.channel_badge_menu, menu);
        ScoppyMenuHelper.prepareChannelMenu(menu, input, scoppy, channel);
        popup.setOnMenuItemClickListener(new BadgeMenuItemListener(this, 1));
        popup.show();
    }

    @Override
    public final void onBadgeLongClick(View badgeView) {
        Channel channel = this.channel;
        ScoppyMenuHelper.openChannelSettings(activity, scoppy, channel);
    }
}
