package app.device;

import static app.device.FreshStart.announce;
import static app.device.FreshStart.input;
import static app.device.FreshStart.service;
import static app.device.FreshStart.startWith;
import static app.device.FreshStart.waitFor;
import static app.device.InputTestSupport.hasSamples;
import static app.device.InputTestSupport.pressRun;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.widget.TextView;

import app.channel.Channel;
import app.channel.InputController;
import app.scoppy.ui.ScoppyMenuHelper;

import board.BoardStandIn;

import java.net.InetAddress;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNsdManager;

import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/** The Wi-Fi input (type 110) against the board stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionTest {
    private final BoardStandIn board = new BoardStandIn();

    @After
    public void tearDown() {
        FreshStart.reset();
        board.close();
    }

    @Test
    public void ipAddressSettingConnectsSyncsAndStreamsUntilStop() throws Exception {
        board.listen(22483);
        ScopeActivity activity = startWith(110, "ncm", 2L, "fehn", "127.0.0.1");
        InputBase wifi = input(activity);
        assertTrue(wifi instanceof DeviceConnection);

        pressRun(activity);
        assertTrue(waitFor(10000, () -> wifi.log.history.entries.stream().anyMatch(s -> s.contains("Connecting to 127.0.0.1"))));
        // the board's device info frame syncs the input (status 3), the Run status frame starts the stream
        assertTrue(waitFor(10000, () -> wifi.getStatus() == 3));
        assertTrue(waitFor(10000, () -> board.receivedTypes.contains(80) && hasSamples(wifi)));

        // the channel badge menu's "Enabled" item switches channel 2: the board gets the channel enables (82)
        Channel ch2 = InputController.uiPoster.getCalibration(activity.scoppy.host).getRange(1);
        boolean shown = ch2.isVisible();
        ScoppyMenuHelper.onChannelMenuItemSelected(activity, new RoboMenuItem(R.id.channel_badge_menu_enabled),
                activity.scoppy, wifi, ch2);
        assertTrue(waitFor(10000, () -> ch2.isVisible() != shown && board.lastReceived.containsKey(82)
                && (board.lastReceived.get(82)[8] & 1) == (shown ? 0 : 1)));

        pressRun(activity);
        assertTrue(waitFor(10000, () -> "PAUSED - PRESS RUN TO START".equals(wifi.statusMessage)));
    }

    /** A front-panel code the board sends between its frames acts on the scope (230: Run / Stop). */
    @Test
    public void frontPanelRunStopKeyBetweenFramesStopsTheScope() throws Exception {
        ScopeActivity activity = startFoundByName(board.listen(0));
        InputBase wifi = input(activity);
        assertTrue(waitFor(15000, () -> hasSamples(wifi)));
        assertEquals(1, activity.scoppy.getMode());

        board.pressPanel(230, 1);
        assertTrue(waitFor(10000, () -> activity.scoppy.getMode() == 2));
        assertTrue(waitFor(10000, () -> "PAUSED - PRESS RUN TO START".equals(wifi.statusMessage)));
    }

    /** The run-status text over the waveform follows Run, Stop and Single, with the input's status message under it. */
    @Test
    public void runStatusOverTheWaveformFollowsTheMainMenuButtons() throws Exception {
        int port = board.listen(0);
        ScopeActivity activity = startWith(110, "ncm", 1L, "fesn", "Scope-1");
        InputBase wifi = input(activity);
        pressRun(activity);
        TextView status = activity.findViewById(R.id.run_status_overlay);
        assertTrue(waitFor(10000, () -> status.getText().toString().equals("RUN\nSearching for Scope-1 on the local network")));
        announce("Scope-1", port);
        assertTrue(waitFor(15000, () -> hasSamples(wifi) && status.getText().toString().equals("RUN")));
        pressRun(activity);
        assertTrue(waitFor(10000, () -> status.getText().toString().startsWith("STOP")));
        // the board is told to stop (run mode 2) over the link, which outlives Stop
        assertTrue(waitFor(10000, () -> (board.lastReceived.get(80)[6] & 3) == 1));
        activity.findViewById(R.id.main_menu_single_button).performClick();
        assertTrue(waitFor(10000, () -> status.getText().toString().startsWith("SINGLE")));
        // Single's status frame (run mode 3) goes over the same link, with no new connect
        assertTrue(waitFor(10000, () -> board.lastReceived.containsKey(80) && (board.lastReceived.get(80)[6] & 3) == 2));
        assertEquals(1, wifi.log.history.entries.stream().filter(s -> s.contains("Connecting to")).count());
    }

    @Test
    public void nothingListeningKeepsSearchingWithoutFailing() throws Exception {
        int port = board.listen(0);
        board.close();
        ScopeActivity activity = startFoundByName(port);
        InputBase wifi = input(activity);
        // the refused connect is reported and tried again
        assertTrue(waitFor(10000, () -> wifi.log.history.entries.stream().filter(s -> s.contains("Connecting to 127.0.0.1")).count() >= 2));
        assertEquals(1, wifi.getStatus());
    }

    @Test
    public void deviceNameIsFoundThroughMdnsAndOtherNamesAreIgnored() throws Exception {
        int port = board.listen(0);
        ScopeActivity activity = startWith(110, "ncm", 1L, "fesn", "Scope-1");
        InputBase wifi = input(activity);
        pressRun(activity);
        ShadowNsdManager nsd = Shadows.shadowOf((NsdManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NSD_SERVICE));
        // the network's part: announce two boards to the app's discovery listener
        assertTrue(waitFor(10000, () -> nsd.getDiscoveryListeners("_scoppy._tcp") != null));
        assertTrue(wifi.statusMessage.startsWith("Searching for Scope-1"));
        NsdManager.DiscoveryListener discovery = nsd.getDiscoveryListeners("_scoppy._tcp").get(0);
        NsdServiceInfo other = service("other-board");
        NsdServiceInfo wanted = service(" scope-1 ");
        discovery.onServiceFound(other);
        discovery.onServiceFound(wanted);
        assertTrue(nsd.getResolveListeners(other) == null || nsd.getResolveListeners(other).isEmpty());
        List<NsdManager.ResolveListener> resolving = nsd.getResolveListeners(wanted);
        assertEquals(1, resolving.size());
        NsdServiceInfo resolved = service(" scope-1 ");
        resolved.setHost(InetAddress.getLoopbackAddress());
        resolved.setPort(port);
        resolving.get(0).onServiceResolved(resolved);

        assertTrue(waitFor(10000, () -> wifi.getStatus() == 3));
        assertEquals(1, board.connectionCount());
    }

    /**
     * Starts the Wi-Fi input looking for the device name "Scope-1", presses Run and plays the
     * network's part: a board of that name is announced and resolves to 127.0.0.1 and port.
     */
    private static ScopeActivity startFoundByName(int port) throws Exception {
        ScopeActivity activity = startWith(110, "ncm", 1L, "fesn", "Scope-1");
        pressRun(activity);
        announce("Scope-1", port);
        return activity;
    }
}
