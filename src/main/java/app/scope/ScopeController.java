/*
 * Central state of the scope view: time/div, horizontal offset, trigger position, pre-trigger
 * percent, mode, the display snapshot and line widths, together with the EventQueues the setters
 * post to. Scalar fields are written under the object's monitor and read through synchronized
 * getters. Setters that change the display also raise RenderFlags, AcquisitionFlags and
 * SharedHelper.instanceSeven flags so the view redraws. The constructor loads saved values from
 * host.settings, which is cast to SettingsStore and so must be one. For channels,
 * setChannelEnabled saves visibility, then pruneChannels and selectChannel pick visible channels,
 * and applyChannel applies the trigger channel.
 */
package app.scope;

import android.view.View;

import app.channel.AcquisitionFlags;
import app.channel.AcquisitionProgress;
import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.channel.RenderFlags;
import app.channel.TriggerState;
import app.util.Check;
import app.config.BaseConfigFragment;
import app.config.protocol.DeviceProfile;
import app.data.ScoppyHelper;
import app.device.DeviceInfo;
import app.device.DeviceTimerTask;
import app.device.InputBase;
import app.device.ParamValidator;
import app.device.SharedHelper;
import app.listeners.WaveStyle;
import app.sampling.FrequencyConfig;
import app.session.EventQueue;
import app.session.MenuContainer;
import app.session.PreferenceStore;
import app.sheet.DragSheet;
import app.sheet.SelectSheet;
import app.spectrum.SpectrumSettings;
import app.util.ByteUtil;

import java.util.List;
import java.util.Timer;

public final class ScopeController {

    public static volatile ScopeController instance;
    public final ScopeBase host;
    public final ConnectionState device;

    public final MenuContainer stateStore;
    public final EventQueue commandQueue;
    public final EventQueue modeQueue;
    public final EventQueue messageQueue;

    /**
     * Starts at 2 and is replaced by setMode. Every call to setMode posts to commandQueue.
     */
    public int mode;

    public AcquisitionMode sampleMode;

    public final TriggerState channelConfig;
    public final EventQueue eventQueue;
    /**
     * The time/div value. setTimebase keeps it between getSampleWindow() and maxTimebase.
     * createSnapshot derives the sample step from it.
     */
    public long timebase;

    /**
     * The lower bound for timebase on the primary device. It starts at 100000 and
     * updateSampleWindow replaces it. The secondary device uses 50000 through getSampleWindow
     * instead.
     */
    public long sampleWindow;
    /**
     * The upper clamp used by setTimebase.
     */
    public final long maxTimebase;

    public long timeOffset;

    /**
     * Starts at 50. setPreTriggerPercent posts code 11 only when the value changes.
     */
    public int preTriggerPercent;
    public final FrequencyConfig sampleBuffer;

    /**
     * Fixed at 469 pixels. createSnapshot divides the span into width - 1 = 468 steps.
     */
    public final int displayWidth;
    /**
     * Holds the same array object as DEFAULT_OVERLAY. Writing into it would change every
     * controller's overlay.
     */
    public final float[] overlayRgba;

    public float gridLineWidth;
    public float traceLineWidth;

    public final SelectSheet timebaseControl;
    public final DragSheet displayControl;

    public final SpectrumSettings renderer;

    public boolean running;

    public int verticalDivisions;
    public WaveStyle snapshot;
    public final AcquisitionProgress triggerSettings;
    public final EventQueue pendingQueue;
    public final Runnable refreshTask;

    /**
     * setTimebase rescales this whenever the timebase changes.
     */
    public int offset;
    public DeviceProfile waveform;
    public int triggerPosition;
    public int bufferCount;

    public static final ScoppyHelper companion = new ScoppyHelper(27, 0);

    /**
     * Three colour components of 255 and an alpha of 0.3.
     */
    public static final float[] DEFAULT_OVERLAY = new float[]{255.0f, 255.0f, 255.0f, 0.3f};

    public ScopeController(ScopeBase host, ConnectionState device) {
        this.host = host;
        this.device = device;

        this.stateStore = new MenuContainer();
        this.commandQueue = new EventQueue();
        this.modeQueue = new EventQueue();
        this.messageQueue = new EventQueue();

        this.mode = 2;
        this.sampleMode = AcquisitionMode.AUTO;
        // The trigger starts on channel 6 at level 0.5 on the secondary device and on channel 0 at
        // 1.65 otherwise. These match the fallback channels in selectChannel and the 0.5 level set
        // by applyChannel.
        this.channelConfig = new TriggerState(device.isSecondary() ? 6 : 0, device.isSecondary() ? 0.5f : 1.65f);
        this.eventQueue = new EventQueue();

        Settings settings = host.settings;
        // Frontend type 2 means the secondary device and 1 means the primary.
        int frontendType = resolveFrontendType();

        // saved time/div per frontend type, cached in the settings store
        SettingsStore store = (SettingsStore) settings;
        long savedTimebase;
        // Holding the store's monitor makes the containsKey check and the put happen as one step.
        // Two constructions for the same frontend type therefore read prefs only once.
        synchronized (store) {
            // oneSecondNs (1000000000) is the default when nothing is saved.
            savedTimebase = SettingsStore.oneSecondNs;
            if (!store.cache.containsKey(ByteUtil.keyOf(frontendType))) {
                // PreferenceStore.getLong takes the default first and then the key. Type 2 reads
                // "a-tbpsperdiv" and type 1 reads "o-tbpsperdiv". The result is cached, and later
                // constructions use the cached Long.
                savedTimebase = store.prefs.getLong(savedTimebase,
                        (frontendType == 2 ? new StringBuilder("a-") : new StringBuilder("o-")).append("tbpsperdiv").toString());
                store.cache.put(ByteUtil.keyOf(frontendType), savedTimebase);
            } else {
                Long cached = (Long) store.cache.get(ByteUtil.keyOf(frontendType));
                if (cached != null) {
                    savedTimebase = cached;
                }
            }
        }
        this.timebase = savedTimebase;

        this.sampleWindow = 100000L;

        resolveFrontendType();

        this.maxTimebase = 20000000000000L;
        this.timeOffset = 0;
        this.preTriggerPercent = 50;
        this.sampleBuffer = new FrequencyConfig();
        this.displayWidth = 469;
        this.overlayRgba = DEFAULT_OVERLAY;
        // The saved keys "glw" and "tlw" hold grid and trace widths, with 1.0 as the default when
        // missing.
        this.gridLineWidth = ((SettingsStore) this.host.settings).prefs.getFloat("glw", 1.0F);
        this.traceLineWidth = ((SettingsStore) this.host.settings).prefs.getFloat("tlw", 1.0f);
        this.timebaseControl = new SelectSheet();
        this.displayControl = new DragSheet();
        this.renderer = new SpectrumSettings(this);
        // running is true only when the saved "kso" long is above 0. A missing key reads as 0 and
        // gives false.
        this.running = ((SettingsStore) this.host.settings).prefs.getLong(0L, "kso") > 0L;
        this.verticalDivisions = 8;
        // createSnapshot reads timebase, displayWidth, overlayRgba, both line widths and
        // verticalDivisions. This line must therefore stay after all of them are set.
        this.snapshot = createSnapshot();
        this.triggerSettings = new AcquisitionProgress();
        this.pendingQueue = new EventQueue();
        // Hands the record progress that FrameBuilder stored to the pendingQueue listeners, then
        // clears complete so the next move of more than 20 samples sets it again.
        this.refreshTask = () -> {
            this.pendingQueue.post(this.triggerSettings);
            synchronized (this.triggerSettings) {
                this.triggerSettings.complete = false;
            }
        };
    }


    public final void setPreTriggerPercent(int preTriggerPercent) {
        if (this.preTriggerPercent != preTriggerPercent) {
            synchronized (this) {
                this.preTriggerPercent = preTriggerPercent;
            }
            // Listeners get code 11 with this controller as the payload, and they read the new
            // value through getPreTriggerPercent.
            this.messageQueue.post(11, this);
        }
    }

    public final void setMode(int mode) {
        // The value is checked by ParamValidator before it is stored.
        ParamValidator.validate(mode, "value");
        synchronized (this) {
            this.mode = mode;
        }
        RenderFlags rf = RenderFlags.INSTANCE;
        rf.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        rf.setWaveVisible(true);
        rf.setMarkersVisible(true);
        // Unlike the other setters, this always posts, even when the mode is unchanged.
        commandQueue.post(this);
    }

    /**
     * The snapshot is rebuilt under the same lock, so getSnapshot never returns one built with the
     * old division count after the new one is visible.
     */
    public final void setVerticalDivisions(int divisions) {
        synchronized (this) {
            this.verticalDivisions = divisions;
            rebuildSnapshot();
        }
        RenderFlags rf = RenderFlags.INSTANCE;
        rf.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        rf.setWaveVisible(true);
        rf.setMarkersVisible(true);
        rf.setCursorVisible(true);
        AcquisitionFlags.INSTANCE.setStreamEnabled(true);
        SharedHelper.instanceSeven.setFeatureP(true);
    }

    public final void setTimeOffset(long newOffset) {
        // An equal offset returns without posting. A change posts code 10 to messageQueue.
        boolean unchanged = this.timeOffset == newOffset;
        if (!unchanged) {
            synchronized (this) {
                this.timeOffset = newOffset;
            }
            this.messageQueue.post(10, this);
        }
    }

    public final void setTriggerPosition(int position) {
        // Changes post code 13 to messageQueue. An equal value does nothing.
        if (this.triggerPosition != position) {
            synchronized (this) {
                this.triggerPosition = position;
            }
            this.messageQueue.post(13, this);
        }
    }

    /**
     * Calling the synchronized createSnapshot from here re-enters the same monitor, which Java
     * allows. Building and publishing the snapshot is therefore one locked step.
     */
    public final synchronized void rebuildSnapshot() {
        this.snapshot = createSnapshot();
    }

    public final synchronized WaveStyle createSnapshot() {
        // Ten divisions of timebase. For example, a timebase of 1000000000 spans 10000000000, step
        // is 10000000000 / 468 = 21367521 with integer division, and the end value is 10021367521.
        long timebase = this.timebase * 10;
        int width = this.displayWidth;
        long step = timebase / (width - 1);
        return new WaveStyle(
                (short) (width - 1),
                this.overlayRgba,
                this.gridLineWidth,
                this.traceLineWidth,
                width,
                step,
                timebase + step,
                this.verticalDivisions
        );
    }

    /**
     * Primary device only. If the current channel is missing, hidden, or neither analog nor math,
     * it stores the first visible channel from the current type's A-or-C ranges as the selection.
     * If none is visible, the selection is left as it was.
     */
    public final void pruneChannels() {
        if (device.isSecondary()) return;

        InputController controller = InputController.uiPoster.getCalibration(this.host);
        Channel current = controller.getCurrentRange();

        if (current == null || !current.isVisible() || !ChannelId.isAnalogOrMath(current.channelIndex)) {
            List<app.channel.Channel> analogRanges = controller.getAOrCRanges(controller.getCurrentType());
            app.channel.Channel visible = null;
            for (Object o : analogRanges) {
                if (((Channel) o).isVisible()) {
                    visible = (Channel) o;
                    break;
                }
            }
            if (visible != null) {
                controller.storeSelection(controller.getCurrentType(), visible.channelIndex);
            }
        }
    }

    /**
     * Checks the trigger channel. On the secondary device it must be digital and visible, or else
     * the first visible B range is used, or channel 6 if none is visible. On the primary device it
     * must be analog and visible, or else the first visible A range is used, or channel 0. Only
     * when a replacement was chosen does it move the trigger and call applyChannel.
     */
    public final void selectChannel() {
        InputController cm = InputController.uiPoster.getCalibration(host);
        Channel selected = cm.getRange(channelConfig.getPosition());

        app.channel.Channel fallback = null;

        if (device.isSecondary()) {
            if (!ChannelId.isDigital(channelConfig.getPosition()) || !selected.isVisible()) {
                List<app.channel.Channel> digitalRanges = cm.getBRanges(cm.getCurrentType());
                for (Object o : digitalRanges) {
                    if (((Channel) o).isVisible()) {
                        fallback = (Channel) o;
                        break;
                    }
                }
                if (fallback == null) {
                    fallback = cm.getRange(6);
                }
            }
        } else {
            if (!ChannelId.isAnalog(channelConfig.getPosition()) || !selected.isVisible()) {
                List<app.channel.Channel> analogRanges = cm.getARanges(cm.getCurrentType());
                for (Object o : analogRanges) {
                    if (((Channel) o).isVisible()) {
                        fallback = (Channel) o;
                        break;
                    }
                }
                if (fallback == null) {
                    fallback = cm.getRange(0);
                }
            }
        }

        if (fallback != null) {
            channelConfig.setPosition(fallback.channelIndex);
            applyChannel(cm);
        }
    }

    /**
     * The synchronized getters pair with the locked writes in the setters, so another thread reads
     * the latest stored value.
     */
    public final synchronized DeviceProfile getWaveform() {
        return waveform;
    }

    public final synchronized float getGridLineWidth() {
        return gridLineWidth;
    }

    public final synchronized int getOffset() {
        return offset;
    }

    public final synchronized boolean isRunning() {
        return running;
    }

    public final int resolveFrontendType() {
        return device.isSecondary() ? 2 : 1;
    }

    /**
     * The secondary device always gets 50000, whatever updateSampleWindow stored.
     */
    public final long getSampleWindow() {
        return device.isSecondary() ? 50000L : sampleWindow;
    }

    public final synchronized long getTimebase() {
        return timebase;
    }

    public final synchronized int getPreTriggerPercent() {
        return preTriggerPercent;
    }

    public final synchronized int getMode() {
        return mode;
    }

    public final synchronized int getBufferCount() {
        return bufferCount;
    }

    public final synchronized WaveStyle getSnapshot() {
        return snapshot;
    }

    public final synchronized long getTimeOffset() {
        return timeOffset;
    }

    public final synchronized int getTriggerPosition() {
        return triggerPosition;
    }

    public final synchronized AcquisitionMode getSampleMode() {
        return sampleMode;
    }

    public final void updateSampleWindow(DeviceInfo frontendInfo) {
        Check.notNull(frontendInfo, "frontendInfo");
        // board type 0x0D (13)?
        boolean isBoard13 = frontendInfo.boardType == 13;
        // Board type 13 lowers the minimum timebase to 5000, and any other board gets 200000. An
        // existing timebase below the new bound is not clamped until setTimebase runs again.
        this.sampleWindow = isBoard13 ? 5000L : 200000L;
    }

    /**
     * Cancels and drops input.timer, then starts a poll timer that runs DeviceTimerTask(input, 1)
     * every 2000 ms after a 2000 ms delay. A timer is created only when pollTimer is null, so
     * repeated calls do not stack timers.
     */
    public final void startPolling() {
        InputController cm = InputController.uiPoster.getCalibration(host);
        InputBase input = cm.getActiveMode();

        Timer legacyTimer = input.timer;
        if (legacyTimer != null) {
            legacyTimer.cancel();
        }
        input.timer = null;

        if (input.pollTimer == null) {
            Timer newTimer = new Timer();
            newTimer.scheduleAtFixedRate(new DeviceTimerTask(input, 1), 2000L, 2000L);
            input.pollTimer = newTimer;
        }
    }

    public final void setChannelEnabled(Channel channel, boolean visible) {
        Check.notNull(channel, "channel");
        channel.setVisible(visible);

        Settings settings = this.host.settings;
        Check.notNull(settings, "settings");

        // The visibility is read back from channel.visible after setVisible and saved as 1 or 0.
        // For channel 3 the key is "ch-0-3-en".
        long visibleAsLong = channel.visible ? 1L : 0L;
        String key = SettingsStore.buildChannelKey(0, channel.channelIndex, "en");

        PreferenceStore prefs = ((SettingsStore) settings).prefs;

        prefs.putLong(visibleAsLong, key);
        // pruneChannels runs first so the analog selection is settled before selectChannel checks
        // the trigger channel.
        pruneChannels();
        selectChannel();
    }

    public final void applyChannel(InputController cm) {
        Check.notNull(cm, "cm");
        int feType = resolveFrontendType();
        TriggerState tc = channelConfig;

        // On frontend type 2 only the trigger level is reset, to 0.5. No task is posted.
        if (feType == 2) {
            tc.setLevel(0.5f);
            return;
        }

        Channel selected = cm.getRange(tc.getPosition());

        // The ActionTask is posted through SharedHelper.postSafely, so the channel is applied
        // later and not during this call.
        SharedHelper.postSafely(new ActionTask(selected, this, cm, 0));
    }

    public final void setRunning(boolean running) {
        synchronized (this) {
            // Only the in-memory flag changes. The "kso" value read by the constructor is not
            // written here.
            this.running = running;
        }
    }

    public final synchronized void setWaveform(DeviceProfile deviceProfile) {
        this.waveform = deviceProfile;
    }

    /**
     * Fills the form of a firmware settings dialog from the profile the device sent. When none has
     * arrived, the form is replaced by a notice if reportMissing is set.
     */
    public final void feedConfigurationsToConfigFragment(BaseConfigFragment fragment, boolean reportMissing) {
        View view = fragment.contentView;
        if (view == null) {
            return;
        }
        DeviceProfile profile = getWaveform();
        if (profile != null) {
            fragment.populateFields(view, this, profile);
        } else if (reportMissing) {
            fragment.showNotice(view, "No response from the device.");
        }
    }

    public final void setTimebase(long newTimebase) {
        long oldTimebase = timebase;

        synchronized (this) {
            // The clamp keeps the value in [getSampleWindow(), maxTimebase]. For example, 1000 on
            // a primary device with a window of 100000 becomes 100000.
            if (newTimebase < getSampleWindow()) {
                newTimebase = getSampleWindow();
            } else if (newTimebase > maxTimebase) {
                newTimebase = maxTimebase;
            }
            timebase = newTimebase;
        }

        synchronized (this) {
            // The offset is scaled by old/new using long arithmetic before the cast to int. Offset
            // 200 going from a timebase of 1000000 to 2000000 becomes 100. setOffset posts code 2,
            // so listeners see code 2 before the code 1 posted at the end.
            setOffset((int) (((long) offset) * oldTimebase / timebase));
            timebaseControl.animateSlots(this, oldTimebase, timebase);
        }

        // The snapshot derives its step from timebase, so it has to be rebuilt after the clamp.
        rebuildSnapshot();

        RenderFlags rf = RenderFlags.INSTANCE;
        rf.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        RenderFlags.refreshPending = true;
        this.eventQueue.post(1, this);
    }

    /**
     * The snapshot carries gridLineWidth, so it is rebuilt under the same lock.
     */
    public final void setGridLineWidth(float gridLineWidth) {
        synchronized (this) {
            this.gridLineWidth = gridLineWidth;
            this.snapshot = this.createSnapshot();
        }
        RenderFlags rf = RenderFlags.INSTANCE;
        rf.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        rf.setWaveVisible(true);
        rf.setMarkersVisible(true);
    }

    public final void setOffset(int newOffset) {
        synchronized (this) {
            offset = newOffset;
        }
        RenderFlags.INSTANCE.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        RenderFlags.refreshPending = true;
        // Code 2 on eventQueue announces the offset change. refreshPending is set just before so
        // the next redraw picks up the change.
        this.eventQueue.post(2, this);
    }
}
