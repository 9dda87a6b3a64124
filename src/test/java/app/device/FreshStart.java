package app.device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import app.billing.AppContextProvider;
import app.channel.InputController;
import app.data.ScoppyHelper;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.scope.SettingsStore;

import java.util.Timer;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
}
