package app.diagnostics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.device.FreshStart;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Starts the main screen on the Demo input and works its badges' popup menus. */
public final class BadgeTestSupport {
    private BadgeTestSupport() {
    }

    /** Ends the previous test's input and drops the app-wide singletons. */
    public static void reset() {
        FreshStart.reset();
    }

    public static ScopeActivity startDemo() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        return FreshStart.start(204L);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return FreshStart.waitFor(10000, condition);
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
