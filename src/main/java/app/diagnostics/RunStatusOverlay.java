package app.diagnostics;

import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.device.InputBase;
import app.device.SharedHelper;
import app.scope.ScopeController;
import app.session.ResultListener;
import app.util.Check;

import xyz.zenlenex.scoppy.R;

/**
 * Run status text over the waveform: RUN, SINGLE or STOP from the controller's run mode
 * (1 = running, 3 = single shot armed, other = stopped), and under it the input's status message
 * while it has one (it is cleared once frames arrive). attach() registers the listeners, detach()
 * removes them.
 */
public final class RunStatusOverlay {
    public final FragmentActivity activity;
    public final ScopeController scoppy;
    @Nullable
    public final InputBase input;
    @Nullable
    public final TextView label;
    public final ResultListener updateListener;

    public RunStatusOverlay(FragmentActivity activity, ScopeController scoppy) {
        this(activity, scoppy, null);
    }

    public RunStatusOverlay(FragmentActivity activity, ScopeController scoppy, @Nullable InputBase input) {
        Check.checkNotNullParameter(activity, "activity");
        Check.checkNotNullParameter(scoppy, "scoppy");
        this.activity = activity;
        this.scoppy = scoppy;
        this.input = input;
        this.label = activity.findViewById(R.id.run_status_overlay);
        this.updateListener = new ResultListener() {
            @Override
            public void onResult(Object value) {
                refresh();
            }
        };
    }

    public final void attach() {
        // EventQueue.addListener ignores a listener that is already registered.
        scoppy.commandQueue.addListener(updateListener);
        if (input != null) {
            input.dispatcher.addListener(updateListener);
        }
        update();
    }

    public final void detach() {
        scoppy.commandQueue.removeListener(updateListener);
        if (input != null) {
            input.dispatcher.removeListener(updateListener);
        }
    }

    /** Updates at once on the main thread, otherwise posts the update to it. */
    public final void refresh() {
        SharedHelper.runOnMainThread(this::update);
    }

    public final void update() {
        TextView label = this.label;
        if (label == null) {
            return;
        }
        String text;
        switch (scoppy.getMode()) {
            case 1:
                text = "RUN";
                break;
            case 3:
                text = "SINGLE";
                break;
            default:
                text = "STOP";
                break;
        }
        InputBase input = this.input;
        if (input != null && input.statusMessage != null
                && input.statusMessage.length() > 0) {
            text = text + "\n" + input.statusMessage;
        }
        label.setText(text);
    }
}
