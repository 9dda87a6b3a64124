/*
 * Handles long clicks on top-overlay controls. Every kind calls scheduleSample on the owner, so
 * kind does not change the behaviour.
 */
package app.diagnostics;

import android.view.View;

import app.util.Check;

/** Long-click listener for the top overlay's controls. */
public final class ControlLongClickListener implements View.OnLongClickListener {
    public final TopUiOverlay owner;
    public final int kind;

    public ControlLongClickListener(TopUiOverlay owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override public boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                final TopUiOverlay overlay = this.owner;

                Check.checkParameter(overlay, "this$0");
                overlay.scheduleSample();

                // Returning true marks the long click as consumed, so Android does not also
                // deliver a click for it.
                return true;
            default:
                final TopUiOverlay otherOverlay = this.owner;

                Check.checkParameter(otherOverlay, "this$0");
                otherOverlay.scheduleSample();

                return true;
        }
    }
}
