package app.device;

import static app.device.FreshStart.waitFor;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Starts the main screen on a chosen input and waits on the app's background work. */
final class InputTestSupport {
    private InputTestSupport() {
    }

    /** The main menu's Run / Stop button; waits until the run mode has changed. */
    static void pressRun(ScopeActivity activity) throws InterruptedException {
        int before = activity.scoppy.getMode();
        activity.findViewById(R.id.main_menu_run_button).performClick();
        waitFor(3000, () -> activity.scoppy.getMode() != before);
    }

    /** True when any displayed channel of input holds samples. */
    static boolean hasSamples(InputBase input) {
        for (InputChannel channel : input.channels) {
            if (channel != null && channel.buffer != null && channel.buffer.size() > 0) {
                return true;
            }
        }
        return false;
    }
}
