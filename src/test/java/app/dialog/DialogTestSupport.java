package app.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;

import app.channel.InputController;
import app.device.FreshStart;
import app.device.InputBase;

import java.net.InetAddress;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Starts the main screen on an input, opens dialogs through the app's menus, waits on background work. */
final class DialogTestSupport {
    private DialogTestSupport() {
    }

    /** Closes the input a previous test left open, drops its pending work and the app-wide singletons. */
    static void reset() {
        FreshStart.reset();
    }

    /** Starts the main screen with input type (204 Demo, 100 USB, 110 Wi-Fi) and extra settings key, value pairs. */
    static ScopeActivity start(long inputType, Object... settings) {
        reset();
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                        .putLong("slctinpttyp", inputType);
        for (int i = 0; i < settings.length; i += 2) {
            Object value = settings[i + 1];
            if (value instanceof Long) {
                editor.putLong((String) settings[i], (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat((String) settings[i], (Float) value);
            } else {
                editor.putString((String) settings[i], (String) value);
            }
        }
        editor.commit();
        // a thread left from an earlier test may still build the controllers from that test's
        // settings while this activity starts: start again until they hold this test's settings
        for (int attempt = 0; ; attempt++) {
            try {
                ScopeActivity activity = FreshStart.start(inputType);
                idle();
                if (InputController.current != null && InputController.current.context == activity.scoppy.host) {
                    return activity;
                }
            } catch (IllegalStateException earlierControllers) {
                if (attempt == 3) {
                    throw earlierControllers;
                }
            }
            if (attempt == 3) {
                throw new IllegalStateException("controllers of an earlier test came back");
            }
        }
    }

    /**
     * Starts the main screen on the Wi-Fi input looking for the device name "Scope-1", presses Run and
     * plays the network's part: board is announced under that name and resolves to 127.0.0.1.
     */
    static ScopeActivity startOnBoard(board.BoardStandIn board) throws Exception {
        int port = board.listen(0);
        ScopeActivity activity = start(110, "ncm", 1L, "fesn", "Scope-1");
        activity.findViewById(xyz.zenlenex.scoppy.R.id.main_menu_run_button).performClick();
        announce("Scope-1", port);
        InputBase wifi = input(activity);
        if (!waitFor(10000, () -> wifi.getStatus() == 3)) {
            throw new AssertionError("not synced");
        }
        return activity;
    }

    /**
     * The network's part: a board named name is announced to the app's latest mDNS discovery of
     * "_scoppy._tcp" and resolves to 127.0.0.1:port.
     */
    static void announce(String name, int port) throws InterruptedException {
        ShadowNsdManager nsd = shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
        if (!waitFor(10000, () -> nsd.getDiscoveryListeners("_scoppy._tcp") != null
                && !nsd.getDiscoveryListeners("_scoppy._tcp").isEmpty())) {
            throw new AssertionError("no discovery");
        }
        List<NsdManager.DiscoveryListener> listeners = nsd.getDiscoveryListeners("_scoppy._tcp");
        NsdServiceInfo found = service(name);
        listeners.get(listeners.size() - 1).onServiceFound(found);
        if (!waitFor(10000, () -> nsd.getResolveListeners(found) != null && !nsd.getResolveListeners(found).isEmpty())) {
            throw new AssertionError("not resolved");
        }
        NsdServiceInfo resolved = service(name);
        resolved.setHost(InetAddress.getLoopbackAddress());
        resolved.setPort(port);
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
    }

    private static NsdServiceInfo service(String name) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType("_scoppy._tcp.");
        return info;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a main-menu button, then the popup item, and returns the dialog that opened. */
    static AlertDialog openFromMenu(ScopeActivity activity, int buttonId, int itemId) {
        activity.findViewById(buttonId).performClick();
        idle();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static InputBase input(ScopeActivity activity) {
        return InputController.uiPoster.getCalibration(activity.scoppy.host).getActiveMode();
    }

    static android.content.SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until condition holds, for at most timeoutMs; returns whether it held. */
    static boolean waitFor(long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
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
}
