/*
 * Drives the input-type badge's popup menu under Robolectric. Each test starts the main screen on
 * an input through FreshStart, clicks the badge, walks menu items through the popup's click
 * listener, and reads the text of the dialog that results. choose resets the dialog shadow first,
 * so a dialog left from an earlier step is never read, and idles the main looper so the new dialog
 * exists before it is looked up. The first test also checks that reset keeps the same input going
 * and that the select-input item opens the selector fragment.
 */
package app.diagnostics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.channel.InputController;
import app.device.FreshStart;
import app.device.InputBase;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The input badge's menu. */
@RunWith(RobolectricTestRunner.class)
public class InputTypeBadgeTest {
    /**
     * Set by start. Each test must call start before choose, which reads its views from this
     * activity.
     */
    private ScopeActivity activity;

    @After
    public void tearDown() {
        // Runs after every test, failing ones included, so the next test starts from a fresh
        // FreshStart state.
        FreshStart.reset();
    }

    private void start(long type) {
        activity = FreshStart.start(type);
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls the condition for up to five seconds, idling the main looper and sleeping 20 ms
        // each round so posted UI work and background threads both progress. It returns the final
        // value instead of failing, so callers assert on it.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** Opens the badge's menu and clicks the items of path in turn; returns the latest dialog's message. */
    private String choose(int... path) {
        // Clears the recorded dialogs so that getLatestDialog below returns null when this path
        // opens none, instead of a dialog from an earlier call.
        ShadowDialog.reset();
        activity.findViewById(R.id.input_type_badge).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
        Menu menu = popup.getMenu();
        for (int id : path) {
            MenuItem item = menu.findItem(id);
            // Fails on a hidden item. An id missing from the current menu gives a null item and
            // throws here.
            assertTrue(item.isVisible());
            listener.onMenuItemClick(item);
            // The next id is looked up in this item's submenu, so path lists ids from the top menu
            // down.
            menu = item.getSubMenu();
        }
        // Flushes the main looper so a dialog posted by the click exists before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return null;
        }
        TextView message = dialog.findViewById(android.R.id.message);
        // A dialog without the standard message view yields null, just as a path that opens no
        // dialog does.
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void demoBadgeMenuShowsDeviceLogResetsAndSelectsInput() throws Exception {
        start(204);
        InputBase input = InputController.current.getActiveMode();
        // Before Run, the about-firmware text starts with the not-connected notice. After the
        // input reaches status 3, it carries a firmware version instead.
        String before = choose(R.id.input_menu_about_firmware);
        assertTrue(before, before.startsWith("Not connected."));

        activity.findViewById(R.id.main_menu_run_button).performClick();
        // The input was captured once above, so this wait and the later ones follow the same
        // object through the reset.
        assertTrue(waitFor(() -> input.status == 3));
        String about = choose(R.id.input_menu_about_firmware);
        assertFalse(about, about.startsWith("Not connected."));
        assertTrue(about, about.contains("Firmware Version:"));

        String log = choose(R.id.input_menu_log);
        assertFalse(log.isEmpty());

        choose(R.id.input_menu_reset);
        // Checks that the same input object is still open and back at status 3 after the reset.
        assertTrue("the input runs on after a reset", waitFor(() -> input.status == 3 && !input.closed));

        choose(R.id.input_menu_select_input);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("InputSelectorDialogFragment"));
    }

    @Test
    public void usbBadgeListsAttachedDevices() {
        start(100);
        // Two ids: the connected-device submenu first, then the about-devices item inside it.
        String devices = choose(R.id.input_menu_connected_device_submenu, R.id.input_menu_about_devices);
        assertTrue(devices, devices.startsWith("Connected Device:\nNone\n\nOther Attached Devices:\nNone"));
    }
}
