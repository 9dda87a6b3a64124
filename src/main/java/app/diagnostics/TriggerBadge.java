/*
 * Badge that shows the trigger channel, level, edge and pre-trigger percent. The constructor
 * registers observers on the trigger state and the message queue, and subscribe attaches
 * sampleListener to the channel at the current trigger position. reset removes all three
 * listeners, so it must be called when the badge is discarded or they stay registered. Tapping
 * opens a popup menu inflated from trigger_badge_menu.
 */
package app.diagnostics;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import app.channel.Channel;
import app.channel.InputController;
import app.channel.TriggerEdge;
import app.channel.TriggerState;
import app.device.SharedHelper;
import app.render.ViewFactory;
import app.scope.ScopeController;
import app.sheet.EventDispatcher;

import xyz.zenlenex.scoppy.R;

public final class TriggerBadge extends HorizontalBadge {
    /**
     * The channel currently holding sampleListener; subscribe sets it and reset reads it to
     * detach.
     */
    public Channel activeSubscription;

    public final ChannelListener sampleListener;

    public final ScopeController scoppyState;

    public final EventDispatcher stateObserver;

    public final ChannelListener channelObserver;

    public final FragmentActivity activity;

    public final ViewFactory viewModel;

    public TriggerBadge(FragmentActivity activity, ViewFactory viewModel, ScopeController scoppy) {
        super(activity, scoppy, R.id.trigger_badge, "TRIG");
        this.activity = activity;
        this.viewModel = viewModel;
        this.scoppyState = scoppy;
        // Listeners are created once and kept in fields so that reset can remove the same
        // instances that were added.
        this.stateObserver = new EventDispatcher(5, this);
        this.channelObserver = new ChannelListener(this, 1);
        this.sampleListener = new ChannelListener(this, 0);
        scoppy.channelConfig.addListener(this.stateObserver);
        scoppy.messageQueue.addListener(this.channelObserver);
        // Runs last because it reads scoppyState and needs sampleListener already built.
        subscribe();
    }

    @Override
    public final void reset() {
        ScopeController scoppy = this.scoppyState;
        scoppy.channelConfig.removeListener(this.stateObserver);
        Channel channel = this.activeSubscription;
        // reset detaches sampleListener only from the channel currently held in
        // activeSubscription.
        if (channel != null) {
            channel.removeListener(this.sampleListener);
        }
        scoppy.messageQueue.removeListener(this.channelObserver);
    }

    @Override
    public final void update() {
        ScopeController scoppy = this.scoppyState;
        TriggerState trigger = scoppy.channelConfig;
        // The position is 0-based and shown 1-based, so position 0 gives "CH1".
        String channelLabel = new StringBuilder().append("CH").append(trigger.getPosition() + 1).toString();
        this.contentView.setText(channelLabel);
        StringBuilder builder = new StringBuilder();
        // Level with 3 digits and a V unit, three spaces, then an edge glyph; any edge other than
        // RISING_EDGE shows the second glyph.
        String triggerLevel = builder.append(SharedHelper.formatWithUnit(trigger.getLevel(), 3, "V", false)).append("   ")
                .append(scoppy.channelConfig.getEdge() == TriggerEdge.RISING_EDGE ? "⏌" : "⏋").toString();
        TextView textView = this.contentView2;
        textView.setText(triggerLevel);
        // The percent is appended only when it differs from 50, e.g. 25 adds "   25%".
        if (scoppy.getPreTriggerPercent() != 50) {
            textView.append("   " + scoppy.getPreTriggerPercent() + "%");
        }
    }

    @Override
    public final void onBadgeClick(View badgeView) {
        PopupMenu popup = new PopupMenu(this.activity, badgeView);
        Menu menu = popup.getMenu();
        popup.getMenuInflater().inflate(R.menu.trigger_badge_menu, menu);
        // Menu item clicks go to BadgeMenuItemListener with selector 2.
        popup.setOnMenuItemClickListener(new BadgeMenuItemListener(this, 2));
        popup.show();
    }

    public final void subscribe() {
        SharedHelper poster = InputController.uiPoster;
        ScopeController scoppy = this.scoppyState;
        // Looks up the channel at the trigger position in the calibration for the controller's
        // host.
        Channel channel = poster.getCalibration(scoppy.host).getRange(scoppy.channelConfig.getPosition());
        this.activeSubscription = channel;
        channel.addListener(this.sampleListener);
        Channel subscribed = this.activeSubscription;
        if (subscribed != null) {
            // The first update with the subscribed channel is posted to the main thread instead of
            // running inline.
            SharedHelper.runOnMainThread(new DelayedUpdate(this, subscribed, 0));
        }
    }
}
