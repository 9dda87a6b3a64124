/*
 * Routes a long click by kind to its owner. The owner is cast to ChannelOverlay for kind 0, to
 * HorizontalBadge for kind 1 and to SliderPopup otherwise, so pairing a kind with a different
 * owner type fails with ClassCastException. Every branch returns true, consuming the long click.
 */
package app.diagnostics;

import android.view.View;

import app.dialog.MeasurementDialog;
import app.ui.slider.SliderPopup;
import app.util.Check;

/** Long-click listener whose action is selected by {@code kind}. */
public final class LongClickDispatcher implements View.OnLongClickListener {
    public final Object owner;
    public final int kind;

    public LongClickDispatcher(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override public boolean onLongClick(View v) {
        switch (this.kind) {
            case 0:
                final ChannelOverlay overlay = (ChannelOverlay) this.owner;
                Check.checkParameter(overlay, "this$0");

                // Opens the measurement dialog for this overlay's channel index.
                MeasurementDialog.Companion.show(overlay.activity, overlay.channel.channelIndex);

                return true;
            case 1:
                final HorizontalBadge badge = (HorizontalBadge) this.owner;
                Check.checkParameter(badge, "this$0");

                badge.onBadgeLongClick(badge.clickableView);

                return true;
            default:
                final SliderPopup popup = (SliderPopup) this.owner;
                Check.checkParameter(popup, "this$0");

                // Treats the long click as a press of the slider's value button, with the flag
                // argument set to true.
                popup.onButtonClick(popup.valueButton, true);

                return true;
        }
    }
}
