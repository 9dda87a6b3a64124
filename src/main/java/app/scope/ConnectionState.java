package app.scope;

import app.channel.AcquisitionFlags;
import app.channel.InputController;
import app.channel.RenderFlags;
import app.device.SharedHelper;
import app.session.EventQueue;
import app.util.ByteUtil;

/**
 * The constructor sets exactly one of primary and secondary. State reads are synchronized on this
 * object.
 */
public final class ConnectionState extends EventQueue {
    public boolean active;
    public int mode;
    public boolean paused;
    public boolean primary;
    public boolean secondary;

    /**
     * Mode 3 marks the state secondary; every other mode, including 0, marks it primary.
     */
    public ConnectionState(int i) {
        this.mode = i;
        if (i != 0) {
            if (i == 3) {
                this.secondary = true;
                return;
            }
        }
        this.primary = true;
    }

    public final synchronized boolean isActive() {
        return this.active;
    }

    public final synchronized boolean isSecondary() {
        return this.secondary;
    }

    public final synchronized int getMode() {
        return this.mode;
    }

    public final synchronized boolean isPaused() {
        return this.paused;
    }

    public final synchronized boolean isPrimary() {
        return this.primary;
    }

    /**
     * Switches the controller to mode 2 for the setup steps, then restores the previous mode.
     */
    public final void configure(ScopeController controller) {
        int mode = controller.getMode();
        controller.setMode(2);
        controller.selectChannel();
        InputController.uiPoster.getCalibration(controller.host).getActiveMode().updateChannels(controller);
        RenderFlags renderFlags = RenderFlags.INSTANCE;
        renderFlags.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        renderFlags.setWaveVisible(true);
        renderFlags.setMarkersVisible(true);
        post(0, this);
        // The earlier mode is restored only after the event is posted, so the whole setup and the
        // post run under mode 2.
        controller.setMode(mode);
        SettingsStore settingsStore = (SettingsStore) controller.host.settings;
        int frontendType = controller.resolveFrontendType();
        // The write happens while holding the store's lock. The value is stored as bytes under key
        // "appmode".
        synchronized (settingsStore) {
            settingsStore.prefs.putLong(ByteUtil.toBytes(frontendType), "appmode");
        }
    }
}
