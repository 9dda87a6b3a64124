package app.diagnostics;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.channel.ChannelDispatcher;
import app.device.SharedHelper;
import app.scope.MilliFrequency;
import app.scope.ScopeController;
import app.scope.TimeUtils;
import app.sheet.SelectSheet;
import app.sheet.Slot;
import app.util.Check;

import xyz.zenlenex.scoppy.R;

/**
 * Y-T cursor readout. The label shows the times of the two vertical cursors and the levels of the
 * two horizontal cursors of the timebase control, with their differences. ChannelOverlayFragment
 * registers updateListener on the timebase control and sets the label visibility.
 */
public final class CursorOverlay {
    public final FragmentActivity activity;
    public final ScopeController scoppy;
    public final ChannelDispatcher updateListener;
    public final TextView label;

    public CursorOverlay(FragmentActivity activity, ScopeController scoppy) {
        Check.checkNotNullParameter(activity, "activity");
        Check.checkNotNullParameter(scoppy, "scoppy");
        this.activity = activity;
        this.scoppy = scoppy;
        this.updateListener = new ChannelDispatcher(5, this);
        this.label = activity.findViewById(R.id.cursor_overlay);
    }

    public final void unbind() {
        scoppy.timebaseControl.removeListener(updateListener);
    }

    /** Shows the label only while the cursors are on, then updates its text. */
    public final void refresh() {
        SelectSheet sheet = scoppy.timebaseControl;
        boolean shown = sheet.isEnabled() && (sheet.dragging || sheet.expanded);
        label.setVisibility(shown ? 0 : 8);
        update();
    }

    /**
     * Start slots hold x positions in points (the controller offset included), so a position
     * times the snapshot's time per point gives ps from the left edge. End slots hold volts.
     */
    public final void update() {
        if (label.getVisibility() != 0) {
            return;
        }
        SelectSheet sheet = scoppy.timebaseControl;
        StringBuilder text = new StringBuilder();
        Slot[] startSlots = sheet.getStartSlots();
        if (startSlots != null) {
            long step = scoppy.getSnapshot().pointSpan;
            long t1 = (long) ((startSlots[0].offset - scoppy.getOffset()) * step);
            long t2 = (long) ((startSlots[1].offset - scoppy.getOffset()) * step);
            long dt = Math.abs(t2 - t1);
            text.append("X1: ").append(TimeUtils.formatTime(t1));
            text.append("\nX2: ").append(TimeUtils.formatTime(t2));
            text.append("\n\u0394X: ").append(TimeUtils.formatTime(dt));
            // 1/ΔX in mHz; a zero difference shows "-".
            text.append("\n1/\u0394X: ").append(dt != 0 ? MilliFrequency.formatScaled(TimeUtils.toPeriod(dt), "Hz") : "-");
        }
        Slot[] endSlots = sheet.getEndSlots();
        if (endSlots != null) {
            float v1 = endSlots[0].offset;
            float v2 = endSlots[1].offset;
            if (text.length() > 0) {
                text.append("\n");
            }
            text.append("Y1: ").append(SharedHelper.formatWithUnit(v1, 3, "V", true));
            text.append("\nY2: ").append(SharedHelper.formatWithUnit(v2, 3, "V", true));
            text.append("\n\u0394Y: ").append(SharedHelper.formatWithUnit(Math.abs(v2 - v1), 3, "V", false));
        }
        label.setText(text.toString());
    }
}
