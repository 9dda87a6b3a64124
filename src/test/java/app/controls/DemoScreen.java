package app.controls;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import app.channel.InputController;
import app.device.DeviceInfo;
import app.scope.ScopeController;
import app.scope.SettingsStore;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Shared by the panel and top-bar tests: the main screen with the Demo input, as a new process starts it. */
public final class DemoScreen {
    private static ActivityController<ScopeActivity> started;

    private DemoScreen() {
    }

    /** Closes the previous test's screen and input and drops the app-wide singletons, then starts anew. */
    public static ScopeActivity start() {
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
                previous.getActiveMode().close();
            } catch (RuntimeException ignored) {
            }
        }
        InputController.current = null;
        ScopeController.instance = null;
        SettingsStore.sharedInstance = null;
        DeviceInfo.instance = null;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putLong("slctinpttyp", 204).commit();
        started = Robolectric.buildActivity(ScopeActivity.class).setup();
        ScopeActivity activity = started.get();
        // the controller reaches the screen from a background thread
        waitFor(() -> activity.scoppy != null);
        return activity;
    }

    /** Runs the main looper until the condition holds (background work runs on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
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
        fail("condition not reached in 5 s");
    }
}
