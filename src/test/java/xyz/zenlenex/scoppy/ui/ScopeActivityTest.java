/*
 * Covers the main screen's start, the exit paths and the what's-new dialog. The what's-new checks
 * rest on two pieces of state. One is the static showWhatsNew flag, set true before each test as a
 * new process would have it. The other is the previous-version number in the default shared
 * preferences, which start reads and overwrites.
 */
package xyz.zenlenex.scoppy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import app.billing.AppContextProvider;
import app.channel.InputController;
import app.device.FreshStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import xyz.zenlenex.misc.ExitActivity;
import xyz.zenlenex.scoppy.R;

/** Start, exit and "what's new". */
@RunWith(RobolectricTestRunner.class)
public class ScopeActivityTest {
    private SharedPreferences prefs;

    @Before
    public void freshProcess() {
        AppContextProvider.showWhatsNew = true;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static ScopeActivity start() {
        return FreshStart.start(204L);
    }

    /** The dialog shown whose message contains text, or null. */
    private static Dialog dialogWith(String text) {
        // Searches every dialog shown since the last reset, not just the latest, so a dialog
        // opened later during start cannot hide the one sought.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null && message.getText().toString().contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void startOpensMainScreenWithLastInput() {
        ScopeActivity activity = start();

        assertNotNull(activity.findViewById(R.id.rhs_menu_wrapper));
        assertNotNull(activity.findViewById(R.id.rhs_expand_btn));
        // The value passed to FreshStart.start must come back as the active mode's index.
        assertEquals(204, InputController.uiPoster.getCalibration(activity.scoppy.host).getActiveMode().index);
    }

    @Test
    public void exitButtonExitActivityAndBackLeaveTheScreen() {
        ScopeActivity activity = start();
        activity.findViewById(R.id.rhs_menu_exit_btn).performClick();
        assertTrue(activity.isFinishing());

        // ExitActivity finishes itself during create, so no further lifecycle steps are run.
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).create().get();
        assertTrue(exit.isFinishing());

        ScopeActivity other = start();
        other.onBackPressed();
        // API 31+ hands Back to the platform (which finishes here); below 31 the task goes back.
        assertTrue(other.isFinishing() || shadowOf(other).isTaskMovedToBack());
    }

    @Test
    public void whatsNewShowsOnceAfterAnUpdate() {
        // A stored version lower than the one start records, so start sees an update.
        prefs.edit().putInt("pref_key_prev_app_version", 1020).commit();
        start();
        assertNotNull(dialogWith("New Features"));
        // start overwrites the key with 1030 when it shows the dialog.
        assertEquals(1030, prefs.getInt("pref_key_prev_app_version", 0));

        // The next start of the app (a new process) shows it no more.
        ShadowDialog.reset();
        // The flag is set again as a new process would have it; the stored 1030 now matches, so
        // nothing shows.
        AppContextProvider.showWhatsNew = true;
        start();
        assertEquals(null, dialogWith("New Features"));
    }

    @Test
    public void whatsNewIsSkippedOnAFreshInstall() {
        // No stored version counts as a fresh install: no dialog appears, but the version is still
        // recorded.
        prefs.edit().remove("pref_key_prev_app_version").commit();
        start();
        assertEquals(null, dialogWith("New Features"));
        assertEquals(1030, prefs.getInt("pref_key_prev_app_version", 0));
    }
}
