package app.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import app.device.FreshStart;
import app.device.InputBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Starts the main screen on an input, opens dialogs through the app's menus, waits on background work. */
public final class DialogTestSupport {
    private DialogTestSupport() {
    }

    /**
     * Starts the main screen on the Wi-Fi input looking for the device name "Scope-1", presses Run and
     * plays the network's part: board is announced under that name and resolves to 127.0.0.1.
     */
    static ScopeActivity startOnBoard(board.BoardStandIn board) throws Exception {
        return startOnBoard(board, 0, 0);
    }

    /** As startOnBoard(board), the board started as firmware type deviceType of version firmwareVersion (0, 0: its own). */
    public static ScopeActivity startOnBoard(board.BoardStandIn board, int deviceType, int firmwareVersion) throws Exception {
        int port = board.listen(0, deviceType, firmwareVersion);
        ScopeActivity activity = FreshStart.startWith(110, "ncm", 1L, "fesn", "Scope-1");
        activity.findViewById(xyz.zenlenex.scoppy.R.id.main_menu_run_button).performClick();
        FreshStart.announce("Scope-1", port);
        InputBase wifi = FreshStart.input(activity);
        if (!FreshStart.waitFor(10000, () -> wifi.getStatus() == 3)) {
            throw new AssertionError("not synced");
        }
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a main-menu button, then the popup item, and returns the dialog that opened. */
    public static AlertDialog openFromMenu(ScopeActivity activity, int buttonId, int itemId) {
        activity.findViewById(buttonId).performClick();
        idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
