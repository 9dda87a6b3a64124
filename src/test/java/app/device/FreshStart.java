package app.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.billing.AppContextProvider;
import app.channel.InputController;
import app.data.ScoppyHelper;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.scope.SettingsStore;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

import util.BackgroundExecutor;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/**
 * Starts the main screen as a new process would. The app keeps its controllers in statics and
 * its timers on a shared executor, which outlive a test: the previous test's input is closed, its
 * poll timer and pending tasks dropped (they would build the singletons again from that test's
 * settings), and the singletons cleared.
 */
public final class FreshStart {
    private FreshStart() {
    }

    public static void reset() {
        InputController previous = InputController.current;
        InputBase input = previous != null ? previous.activeMode : null;
        if (input != null) {
            Timer timer = input.pollTimer;
            if (timer != null) {
                timer.cancel();
            }
            try {
                input.close();
            } catch (RuntimeException closedWithTheOldApplication) {
            }
        }
        ((ScheduledThreadPoolExecutor) BackgroundExecutor.executor).getQueue().clear();
        InputController.current = null;
        ScopeController.instance = null;
        SettingsStore.sharedInstance = null;
        DeviceInfo.instance = null;
    }

    /** Saves input type (unless null: the saved one is kept) and starts ScopeActivity. */
    public static ScopeActivity start(Long inputType) {
        reset();
        if (inputType != null) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putLong("slctinpttyp", inputType).commit();
        }
        // Built at once from this test's application, as the view model would, so a thread left
        // from an earlier test that asks for the controllers gets these.
        // (ScopeActivity.onCreate sets the application first, as here.)
        AppContextProvider.application = RuntimeEnvironment.getApplication();
        ScopeBase host = ScoppyHelper.createScopeViewModel(RuntimeEnvironment.getApplication());
        ScopeController scope = ScopeController.companion.getScoppy(host);
        ScopeActivity activity = Robolectric.buildActivity(ScopeActivity.class).setup().get();
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        } while (activity.scoppy == null && System.currentTimeMillis() < end);
        if (activity.scoppy != scope || SettingsStore.sharedInstance != host.settings) {
            throw new IllegalStateException("controllers of an earlier test came back");
        }
        return activity;
    }

    /**
     * Saves input type (204 Demo, 100 USB, 110 Wi-Fi) and extra settings key, value pairs, then starts
     * ScopeActivity. A thread left from an earlier test may still build the controllers from that
     * test's settings while this activity starts: starts again until they hold this test's settings.
     */
    public static ScopeActivity startWith(long inputType, Object... settings) {
        reset();
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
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
        for (int attempt = 0; ; attempt++) {
            try {
                ScopeActivity activity = start(inputType);
                shadowOf(Looper.getMainLooper()).idle();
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

    public static InputBase input(ScopeActivity activity) {
        return InputController.uiPoster.getCalibration(activity.scoppy.host).getActiveMode();
    }

    /** Runs the main looper until condition holds, for at most timeoutMs; returns whether it held. */
    public static boolean waitFor(long timeoutMs, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /**
     * The network's part: a board named name is announced to the app's mDNS discovery of
     * "_scoppy._tcp", and to each discovery started after it (a retarget starts a new one), until
     * the app resolves it; it resolves to 127.0.0.1:port.
     */
    public static void announce(String name, int port) throws InterruptedException {
        ShadowNsdManager nsd = shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo found = service(name);
        List<NsdManager.DiscoveryListener> told = new ArrayList<>();
        if (!waitFor(10000, () -> {
            List<NsdManager.DiscoveryListener> listeners = nsd.getDiscoveryListeners("_scoppy._tcp");
            if (listeners != null && !listeners.isEmpty() && !told.contains(listeners.get(listeners.size() - 1))) {
                told.add(listeners.get(listeners.size() - 1));
                told.get(told.size() - 1).onServiceFound(found);
            }
            return nsd.getResolveListeners(found) != null && !nsd.getResolveListeners(found).isEmpty();
        })) {
            throw new AssertionError(told.isEmpty() ? "no discovery" : "not resolved");
        }
        NsdServiceInfo resolved = service(name);
        resolved.setHost(InetAddress.getLoopbackAddress());
        resolved.setPort(port);
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
    }

    /** A "_scoppy._tcp" service named name, as discovery reports it. */
    public static NsdServiceInfo service(String name) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType("_scoppy._tcp.");
        return info;
    }
}
