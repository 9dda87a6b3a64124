package app.diagnostics;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.FragmentActivity;

import app.channel.Channel;
import channel.ChannelChangeListener;
import channel.ProbeAttenuation;
import channel.ProbeSetting;
import device.DeviceUtils;
import device.InputState;
import app.scoppy.ui.ScoppyMenuHelper;
import scope.Scoppy;
import util.Formats;

import java.text.DecimalFormat;

import xyz.zenlenex.scoppy.R;

public final class ChannelBadge extends HorizontalBadge {
    public final FragmentActivity activity;
    public final Scoppy scoppy;
    public final InputState input;
    public final Channel channel;
    public final ChannelChangeListener listener;

    public ChannelBadge(FragmentActivity activity, Scoppy scoppy, InputState input, Channel channel, int badgeId) {
        super(activity, scoppy, badgeId, channel.getName());
        this.activity = activity;
        this.scoppy = scoppy;
        this.input = input;
        this.channel = channel;
        // Compact mode hides both text lines; 8 is View.GONE, so they take no space.
        if (scoppy.options.isCompact()) {
            primaryText.setVisibility(8);
            secondaryText.setVisibility(8);
        }
        listener = new ChannelChangeListener(3, this);
        // detach removes this listener.
        channel.addObserver(listener);
    }

    @Override
    public final void detach() {
        channel.removeObserver(listener);
    }

    @Override
    public final void update() {
        float offset = channel.getOffset();
        // Offset and scale are stored in millionths; for example, scale 500000 shows as 0.5 V/div.
        float microUnits = 1000000;
        DecimalFormat decimal = Formats.decimal;
        String offsetText = DeviceUtils.formatWithUnit(offset / microUnits, 3, "V", true);
        String scaleText = DeviceUtils.formatWithUnit(channel.getScale() / microUnits, 3, "V/div", false);
        String sourceText;
        // The source suffix appears only with more than one channel. It is " F2" for filter 2,
        // otherwise a space plus the input index.
        if (channel.source.getChannelCount() > 1) {
            StringBuilder builder;
            if (channel.getFilterIndex() != -1) {
                builder = new StringBuilder(" F");
                builder.append(channel.getFilterIndex());
            } else {
                builder = new StringBuilder(" ");
                Channel lock = channel;
                int inputIndex;
                // inputIndex is read under the channel's own monitor.
                synchronized (lock) {
                    inputIndex = lock.inputIndex;
                }
                builder.append(inputIndex);
            }
            sourceText = builder.toString();
        } else {
            sourceText = "";
        }
        ProbeSetting probe = channel.probe;
        // X1 adds no probe label; any other attenuation adds a space and the short label.
        String probeText = probe.getAttenuation() == ProbeAttenuation.X1 ? "" : " " + probe.getLabel(false);
        primaryText.setText(scaleText);
        secondaryText.setText(offsetText + sourceText + probeText);
        if (channel.isEnabled()) {
            // -16777216 is 0xFF000000, the ARGB int for opaque black.
            setHighlighted(true, channel.color, -16777216);
        } else {
            setHighlighted(false, null, null);
            // A disabled channel overwrites the texts set above, so this must stay after them.
            primaryText.setText("OFF");
            secondaryText.setText("");
        }
    }

    @Override
    public final void onClick(View badgeView) {
        // Anchored to the badge's anchorView, not to the clicked view.
        PopupMenu popup = new PopupMenu(activity, anchorView);
        Menu menu = popup.getMenu();
        popup.getMenuInflater().inflate(R.menu.channel_badge_menu, menu);
        ScoppyMenuHelper.prepareChannelMenu(menu, input, scoppy, channel);
        popup.setOnMenuItemClickListener(new BadgeMenuItemListener(this, 1));
        popup.show();
    }

    @Override
    public final void onLongClick(View badgeView) {
        Channel channel = this.channel;
        ScoppyMenuHelper.openChannelSettings(activity, scoppy, channel);
    }
}
