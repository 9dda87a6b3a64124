/*
 * Checks the helper's startup and server-driven behaviour against a started activity. It covers
 * the signature check and config fetch that run after start, and the sync report handled when the
 * board connects. It also covers how config text is parsed into stored preferences, messages
 * posted to the activity's event queue, and the update dialog's store and web links. Timed work is
 * awaited by idling the main looper in a loop with a wall-clock limit. FreshStart.reset runs after
 * each test to clear what the started activity left behind.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.common.SignatureVerifier;
import app.device.DeviceInfo;
import app.device.FreshStart;
import app.dialog.UnsupportedVersionDialog;
import app.listeners.ScopeTask;
import app.scope.ScopeBase;
import app.scope.ScopeConstants;
import app.scope.SettingsStore;
import app.session.EventQueue;
import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The signature check and remote config 6 s after start, config lists, server messages, Update, sync report on board connect. */
@RunWith(RobolectricTestRunner.class)
public class ScoppyHelperTest {

    private static ScopeActivity startScope() {
        // Stores 204 under the preference key with commit before the activity is built, so the
        // value is already in place when it is created. setup then takes the activity through
        // create and resume, and idling flushes the work that posted.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putLong("slctinpttyp", 204).commit();
        ScopeActivity activity = Robolectric.buildActivity(ScopeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void signatureCheckAndConfigFetchRunAfterStartWithoutARequestOrBlocking() throws Exception {
        // pendingTask is cleared first, so a non-null value afterwards proves the check ran during
        // this start.
        SignatureVerifier.getInstance().pendingTask = null;
        ScopeActivity activity = startScope();
        // Polls for up to 12 s, idling the main looper every 50 ms so that delayed tasks can run.
        long end = System.currentTimeMillis() + 12000;
        while (SignatureVerifier.getInstance().pendingTask == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("ScopeTask 2 ran the signature check", SignatureVerifier.getInstance().pendingTask);
        // The server address is hidden (TextCodec gives nothing back): no request, no config.
        assertNull(ScoppyHelper.fetchConfigText(activity));
        // Running ScopeTask 2 directly must not finish the activity.
        new ScopeTask(activity, 2).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @After
    public void tearDown() {
        FreshStart.reset();
    }

    @Test
    public void boardConnectSendsTheSyncReportWithoutARequest() throws Exception {
        ScopeActivity activity = FreshStart.start(204L);
        // The flag is cleared first so that only a report handled during this test can set it. Run
        // starts the board connection.
        ScopeConstants.enabled = false;
        activity.findViewById(R.id.main_menu_run_button).performClick();
        // FrontendUpdateTask runs 6 s after the board's first sync; the flag is set once the
        // report (no address: TextCodec gives none) has been handled without an exception.
        long end = System.currentTimeMillis() + 20000;
        while (!ScopeConstants.enabled && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The board must have synced, shown by a positive firmware version in DeviceInfo.
        assertTrue(DeviceInfo.instance != null && DeviceInfo.instance.firmwareVersion > 0);
        assertTrue("the sync report was handled", ScopeConstants.enabled);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void configListsAreStoredAndCommentsSkipped() {
        Application app = RuntimeEnvironment.getApplication();
        ScopeBase host = ScoppyHelper.createScopeViewModel(app);
        SettingsStore settings = (SettingsStore) host.settings;
        // The three keys are emptied first, so any value they hold afterwards can only come from
        // processConfig. The empty key must stay empty.
        settings.prefs.putString("bible", "");
        settings.prefs.putString("biblnp", "");
        settings.prefs.putString("", "");
        // Lines starting with # are skipped and surrounding spaces are trimmed. The line's first
        // word, lower-cased, picks the key, and the whole trimmed line is stored: "  BIBLE board
        // list one  " is stored as "BIBLE board list one" under bible. A null activity is passed,
        // so storing needs only the host.
        ScoppyHelper.processConfig(null, host, "# comment\n  BIBLE board list one  \nBIBLNP board list two\n");
        assertEquals("BIBLE board list one", settings.prefs.getString("bible"));
        assertEquals("BIBLNP board list two", settings.prefs.getString("biblnp"));
        assertEquals("", settings.prefs.getString(""));
    }

    @Test
    public void serverMessagesShowAsToastAlertAndAlertThenClose() {
        ScopeActivity activity = startScope();
        EventQueue messages = activity.scoppy.stateStore;
        // Kind 0 shows a toast, kind 1 an alert that leaves the activity open, and kind 2 an alert
        // after which the activity finishes.
        messages.post(0, "a toast");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a toast", ShadowToast.getTextOfLatestToast());

        messages.post(1, "an alert");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("an alert", messageOf(ShadowDialog.getLatestDialog()));
        assertFalse(activity.isFinishing());

        messages.post(2, "closing");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("closing", messageOf(ShadowDialog.getLatestDialog()));
        // The close is delayed. After 4.9 s the activity is still open, and 200 ms later (5.1 s in
        // total) it is finishing, so the delay lies between the two.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unsupportedVersionUpdateOpensStoreThenWebFallback() {
        ScopeActivity activity = startScope();
        new UnsupportedVersionDialog().show(activity.getSupportFragmentManager(), "AppUpdateDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With activity checks off, the first click simply records the store URI as the next
        // started intent.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=xyz.zenlenex.scoppy"), market.getData());

        // No store app: the web page is opened instead.
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=xyz.zenlenex.scoppy");
        // Once the web intent is registered and activity checks are on, the store intent no longer
        // resolves while the web one does. The second click must therefore fall back to the web
        // page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), new ResolveInfo());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        new UnsupportedVersionDialog().show(activity.getSupportFragmentManager(), "AppUpdateDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(web, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    private static String messageOf(android.app.Dialog dialog) {
        TextView text = dialog.findViewById(android.R.id.message);
        return text.getText().toString();
    }
}
