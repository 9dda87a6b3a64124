package app.controls;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.PopupMenu;

import app.device.FreshStart;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Shared by the panel and top-bar tests: the main screen with the Demo input, as a new process starts it. */
public final class DemoScreen {
    private DemoScreen() {
    }

    /** Drops the previous test's input and singletons (FreshStart), then starts anew on the Demo input. */
    public static ScopeActivity start() {
        return FreshStart.start(204L);
    }

    /** Taps the view and returns the popup menu it opened. */
    public static PopupMenu open(ScopeActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Clicks the item as the popup's own listener gets it. */
    public static void choose(PopupMenu popup, MenuItem item) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
    }

    /** Runs the main looper until the condition holds (background work runs on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in 10 s");
    }
}
