package app.device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import app.channel.InputController;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** Starts the main screen on a chosen input and waits on the app's background work. */
final class InputTestSupport {
    private InputTestSupport() {
    }

    /** Closes the input a previous test left open and drops the app-wide singletons it used. */
    static void reset() {
        FreshStart.reset();
    }

    /** Starts the main screen with input type (100 USB, 110 Wi-Fi) and extra settings key, value pairs. */
    static ScopeActivity start(long inputType, Object... settings) {
        FreshStart.reset();
        android.content.SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                        .putLong("slctinpttyp", inputType);
        for (int i = 0; i < settings.length; i += 2) {
            Object value = settings[i + 1];
            if (value instanceof Long) {
                editor.putLong((String) settings[i], (Long) value);
            } else {
                editor.putString((String) settings[i], (String) value);
            }
        }
        editor.commit();
        return FreshStart.start(null);
    }

    static InputBase input(ScopeActivity activity) {
        return InputController.uiPoster.getCalibration(activity.scoppy.host).getActiveMode();
    }

    /** The main menu's Run / Stop button; waits until the run mode has changed. */
    static void pressRun(ScopeActivity activity) throws InterruptedException {
        int before = activity.scoppy.getMode();
        activity.findViewById(R.id.main_menu_run_button).performClick();
        waitFor(3000, () -> activity.scoppy.getMode() != before);
    }

    /** Runs the main looper until condition holds, for at most timeoutMs; returns whether it held. */
    static boolean waitFor(long timeoutMs, BooleanSupplier condition) throws InterruptedException {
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
