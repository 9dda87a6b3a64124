package app.diagnostics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.channel.InputController;
import app.device.DeviceInfo;
import app.scope.ScopeController;
import app.scope.SettingsStore;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Starts the main screen on the Demo input and works its badges' popup menus. */
public final class BadgeTestSupport {
    private static ActivityController<ScopeActivity> started;

    private BadgeTestSupport() {
    }

    /** Ends the previous test's screen and input and drops the app-wide singletons. */
    public static void reset() {
        if (started != null) {
            try {
                started.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
            started = null;
        }
        InputController previous = InputController.current;
        if (previous != null) {
            try {
                // The input's 2 s poller would otherwise bring the old screen's singletons back.
                if (previous.getActiveMode().pollTimer != null) {
                    previous.getActiveMode().pollTimer.cancel();
                }
                previous.getActiveMode().close();
            } catch (RuntimeException ignored) {
            }
        }
        // Lets background work of the closed input end before the singletons are dropped.
        try {
            Thread.sleep(300);
        } catch (InterruptedException ignored) {
        }
        InputController.current = null;
        ScopeController.instance = null;
        SettingsStore.sharedInstance = null;
        DeviceInfo.instance = null;
    }

    public static ScopeActivity startDemo() {
        reset();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .clear().putLong("slctinpttyp", 204).commit();
        ScopeController.instance = null;
        SettingsStore.sharedInstance = null;
        started = Robolectric.buildActivity(ScopeActivity.class).setup();
        idle();
        return started.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        idle();
        return condition.getAsBoolean();
    }

    /** Taps the badge (or button) viewId, then the item itemId of the popup it opened; returns the latest dialog. */
    public static Dialog pick(ScopeActivity activity, int viewId, int itemId) {
        activity.findViewById(viewId).performClick();
        idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The badge's two content lines, joined by "|". */
    public static String badge(ScopeActivity activity, int badgeId) {
        View badge = activity.findViewById(badgeId);
        return ((TextView) badge.findViewById(R.id.horz_badge_content)).getText() + "|"
                + ((TextView) badge.findViewById(R.id.horz_badge_content2)).getText();
    }
}
