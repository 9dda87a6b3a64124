/*
 * Base for an acquisition input. It registers listeners on the scope controller's queues and on
 * the calibration source, and keeps up to 14 channel slots that mirror the channels that are
 * visible or referenced by a visible one. It posts itself on its own dispatcher whenever mode,
 * status, message or channels change. updateChannels rebuilds the slots under channelsLock and
 * refreshes each slot's matrices, and resampleInto rewrites a sample buffer through the Resampler
 * at a new interval. Subclasses supply onStart, onStop and onData and may override the empty
 * hooks; close undoes every registration made by the constructor.
 */
package app.device;

import app.channel.AcquisitionFlags;
import app.channel.Channel;
import app.channel.InputController;
import app.channel.RenderFlags;
import app.channel.SampleBuffer;
import app.collections2.CollectionsKt;
import app.config.protocol.ConfigCodec;
import app.config.protocol.ConfigGroup;
import app.dsp.Resampler;
import app.scope.ConnectionState;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.scope.Settings;
import app.session.EventQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class InputBase {
    /**
     * Cancelled and set to null by close.
     */
    public Timer timer;
    public Timer pollTimer;
    /**
     * Set to true as the last step of close.
     */
    public boolean closed;
    public long startTime;
    public long lastUpdate;
    public boolean connected;
    public boolean ready;
    public boolean paused;
    public boolean active;
    public int sequence;
    /**
     * Used to look up the scope controller and the calibration source, both at construction and
     * again in updateChannels and close.
     */
    public final ScopeBase context;
    public final int index;
    /**
     * One slot per channel index from 0 to 13. A null slot means the channel is not shown, and
     * indices of 14 or more never get a slot. Slots are replaced under channelsLock in
     * updateChannels.
     */
    public final InputChannel[] channels;
    public final SharedHelper channelsLock;
    /**
     * Starts at 1 and changes only through setStatus; reads go through the synchronized getStatus.
     */
    public int status;
    /**
     * This input's own queue. It is posted to on every mode, status, message or channel change and
     * emptied by close.
     */
    public final EventQueue dispatcher;
    /**
     * Starts at 1; written by setMode and read by getMode, both under this input's monitor.
     */
    public int mode;
    public String statusMessage;
    public final DebugLog log;
    /**
     * Highest sample level, 255. getResolution returns it, and InputChannel maps the level range 0
     * to 255 onto its volt range.
     */
    public final short maxSample;
    /**
     * hasWindow is true while this is positive; the initial 1000000000000 ns is positive.
     */
    public long timeoutNanos;
    public long lastTime;
    /**
     * The listener objects are kept in fields so that close can remove the same instances the
     * constructor added.
     */
    public final ProbeSettingsDialogFragment jobListener;
    public final ResultCallback ioListener;
    public final ResultCallback errorListener;
    public final ResultCallback settingsListener;
    public final ProbeSettingsDialogFragment stateListener;
    public final TaggedValue channelListener;
    public final ScopeController scope;
    public final Settings config;
    /**
     * Work arrays for resampleInto. They only grow to the largest buffer size seen and are reused
     * between calls.
     */
    public float[] values;
    public float[] scratch;
    public final Resampler resampler;

    /**
     * Registers five listeners on the scope controller's queues and one on the calibration source,
     * then builds the channel slots through updateChannels. updateChannels ends by calling the
     * overridable onUpdate, so a subclass override runs before the subclass constructor has
     * assigned its own fields.
     */
    public InputBase(ScopeBase context, int index) {
        super();
        this.context = context;
        this.index = index;
        this.channels = new InputChannel[14];
        this.channelsLock = new SharedHelper();
        this.status = 1;
        this.dispatcher = new EventQueue();
        this.mode = 1;
        this.statusMessage = "";
        this.log = new DebugLog();
        this.maxSample = 255;
        this.timeoutNanos = 1000000000000L;
        this.lastTime = 0L;
        this.jobListener = new ProbeSettingsDialogFragment(this, 0);
        this.ioListener = new ResultCallback(this, 1);
        this.errorListener = new ResultCallback(this, 2);
        this.settingsListener = new ResultCallback(this, 0);
        this.stateListener = new ProbeSettingsDialogFragment(this, 1);
        this.channelListener = new TaggedValue(0, this);
        this.scope = ScopeController.companion.getScoppy(this.context);
        this.config = this.scope.host.settings;
        this.scope.eventQueue.addListener(this.jobListener);
        this.scope.modeQueue.addListener(this.ioListener);
        this.scope.channelConfig.addListener(this.errorListener);
        this.scope.commandQueue.addListener(this.settingsListener);
        this.scope.messageQueue.addListener(this.stateListener);
        InputController.uiPoster.getCalibration(this.context).addListener(this.channelListener);
        // runs before the sample arrays and the resampler below are assigned
        this.updateChannels(this.scope);
        this.values = new float[0];
        this.scratch = new float[0];
        this.resampler = new Resampler();
    }

    public void onConnect() {
    }

    /**
     * The compare and the assignment happen under this input's monitor, but the post happens after
     * the lock is released, so listeners never run while the monitor is held. Setting the same
     * value again posts nothing.
     */
    public final void setMode(int value) {
        boolean post;
        synchronized (this) {
            if (mode != value) {
                mode = value;
                post = true;
            } else {
                post = false;
            }
        }

        if (post) {
            dispatcher.post(this);
        }
    }

    /**
     * Nothing happens when the status is unchanged. Otherwise the new status is stored under the
     * lock, its text from ParamValidator.describe goes to the log, and the input is posted.
     */
    public final void setStatus(int newStatus) {
        if (getStatus() != newStatus) {
            synchronized (this) {
                status = newStatus;
            }
            log.append(ParamValidator.describe(newStatus));
            dispatcher.post(this);
        }
    }

    /**
     * Copies the buffer into values, resamples from the old interval to the new one into scratch,
     * then clears the buffer and refills it from the resampled data. At least 48 fewer samples
     * come back than went in, and none when size is 48 or less.
     */
    public final void resampleInto(SampleBuffer buf, long oldInterval, long newInterval) {
        int size = buf.size();
        if (this.values.length < size) {
            this.values = new float[size];
        }

        for (int i = 0; i < size; ++i) {
            this.values[i] = buf.get(i);
        }

        if (this.scratch.length < size) {
            this.scratch = new float[size];
        }

        Resampler filter = this.resampler;
        double from = oldInterval;
        float[] input = this.values;
        double to = newInterval;
        float[] output = this.scratch;
        int taps = filter.taps;
        // Equal intervals take a fast path. Only the edge outputs, whose kernel window would reach
        // past the input, use interpolate.
        if (from == to) {
            double scale = 1.0 / from;
            double tapsD = taps;
            double shift = tapsD - scale * 0.0;
            int lastStart = size - taps;
            double halfWidth = tapsD * from / 2.0;
            double tailStart = ((size - 1) * from + 0.0 - halfWidth - 0.0) / from;
            // headEnd works out to taps/2 + 1 and tail to size - 2 - taps/2. For example, with
            // taps 16 and size 1000, outputs 0 to 8 and 990 to 999 are interpolated, and 9 to 989
            // use the kernel loop.
            int headEnd = (int) ((halfWidth + 0.0 - 0.0) / from) + 1;
            if (size <= headEnd) {
                headEnd = size;
            }
            if (headEnd <= 0) {
                headEnd = 0;
            }
            int tail = (int) tailStart - 1;
            if (size <= tail) {
                tail = size;
            }
            int tailFrom = tail <= 0 ? 0 : tail;
            // edges go through the bounds-checked interpolation, the middle through the kernel table
            for (int k = 0; k < headEnd; k++) {
                output[k] = filter.interpolate(scale, shift, lastStart, size, input, k * from + 0.0);
            }
            for (int k = tailFrom; k < size; k++) {
                output[k] = filter.interpolate(scale, shift, lastStart, size, input, k * from + 0.0);
            }
            // With equal intervals, each output step moves the source by exactly one sample. One
            // kernel row, picked from the fractional position of the first middle output,
            // therefore serves the whole middle run, and src just advances by one each time.
            double pos = (headEnd * from + 0.0) * scale + shift;
            int whole = (int) pos;
            int src = filter.offset + whole;
            double frac = pos - whole;
            int phase = (int) ((frac < 0.0 ? frac + 1.0 : frac) * filter.phases + 0.5);
            float[] kernel = filter.table[phase];
            while (headEnd < tailFrom) {
                float sum = 0.0F;
                int s = src;
                int t = 0;
                while (t < taps) {
                    sum += input[s] * kernel[t];
                    t++;
                    s++;
                }
                output[headEnd] = sum;
                headEnd++;
                src++;
            }
        } else {
            // Output k is read at source position k * to / from in input samples. For example,
            // with from 2 and to 4, output k reads input position 2k.
            double scale = 1.0 / from;
            double shift = taps - scale * 0.0;
            int lastStart = size - taps;
            for (int k = 0; k < size; k++) {
                output[k] = filter.interpolate(scale, shift, lastStart, size, input, k * to + 0.0);
            }
        }

        buf.clear();
        // the first 48 resampled values are not written back
        int i = Math.min(48, size);

        while (i < size) {
            // The float is truncated to int and then narrowed to short, so values outside the
            // short range wrap. For example, 70000 becomes 4464.
            short sampleValue = (short) (int) this.scratch[i];

            synchronized (buf) {
                buf.buffer.add(sampleValue);
                ++i;
            }
        }
    }

    /**
     * Forces 8 vertical divisions, then works out the wanted channels. A channel is wanted when it
     * is visible, or when it is not visible but some visible channel lists it among its analog
     * channels. The slots are then synced to that set, the render flags are set, channels are
     * stacked on a secondary device, every slot's matrices are refreshed, and the input is posted
     * before onUpdate runs.
     */
    public final void updateChannels(ScopeController scope) {
        scope.setVerticalDivisions(8);
        InputController controller = InputController.uiPoster.getCalibration(this.context);
        LinkedHashMap resultMap = new LinkedHashMap<>();
        Iterable allCh = controller.getCRangesList(this.index, scope.device);
        int capacity = kotlin.collections.MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(allCh, 10));
        // The map's initial capacity is at least 16 and otherwise follows mapCapacity of the list
        // size.
        int initial = capacity < 16 ? 16 : capacity;
        LinkedHashMap mapped = new LinkedHashMap<>(initial);
        for (Object item : allCh) {
            // The map is keyed by channelIndex; if two channels share an index, the later one
            // replaces the earlier.
            mapped.put(((Channel) item).channelIndex, item);
        }

        Set referenced = new LinkedHashSet<>();
        ConnectionState display = scope.device;
        Iterable displayCh = controller.getCRangesList(this.index, display);
        ArrayList activeChannels = new ArrayList<>();
        for (Object item : displayCh) {
            if (((Channel) item).isVisible()) {
                activeChannels.add(item);
            }
        }

        for (Channel ch : (ArrayList<Channel>) activeChannels) {
            referenced.addAll(ch.collectAnalogChannels());
        }

        for (Map.Entry entry : (Set<Map.Entry>) mapped.entrySet()) {
            Channel ch = (Channel) entry.getValue();
            if (!ch.isVisible() && !referenced.contains(ch.channelIndex)) {
                continue;
            }
            // resultMap keeps the order of the full list and holds only the wanted channels.
            resultMap.put(ch.channelIndex, ch);
        }

        int k;
        synchronized (this.channelsLock) {
            int size2 = this.channels.length;
            k = 0;
            int modified = 0;

            for (int i = 0; i < size2; ++i) {
                // The int index is boxed to Integer for the lookup, which matches the channelIndex
                // keys put in above.
                Channel ch = (Channel) resultMap.get(i);
                InputChannel[] arr = this.channels;
                InputChannel entryPtr = arr[i];
                // An occupied slot stays as it is while its index is still wanted, even if the
                // list now holds a different Channel object for it. A slot whose index is no
                // longer wanted loses its listener and is emptied.
                if (entryPtr != null) {
                    if (ch == null) {
                        entryPtr.ch.removeListener(entryPtr.callback);
                        this.channels[i] = null;
                    }
                } else if (ch != null) {
                    arr[i] = new InputChannel(ch, this);
                    modified = 1;
                }
            }

            // Removing slots alone does not reset anything. Once any slot is created, every slot's
            // buffer and sample count are reset, so all channels restart from the same point.
            if (modified != 0) {
                for (InputChannel ref : this.channels) {
                    if (ref != null) {
                        SampleBuffer buffer = ref.buffer;
                        if (buffer != null) {
                            buffer.clear();
                        }
                        ref.sampleCount = 0;
                    }
                }
            }
        }

        RenderFlags flags = RenderFlags.INSTANCE;
        flags.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        flags.setWaveVisible(true);
        flags.setMarkersVisible(true);

        // On a secondary device, each enabled channel gets its own division. The offset places
        // channel idx at n*50 - (idx+1)*100 + 25; for example, with three channels the offsets are
        // 75, -25 and -125.
        if (scope.device.isSecondary()) {
            ArrayList chs = InputController.uiPoster.getCalibration(this.context).getEnabledBRanges(this.index);
            scope.setVerticalDivisions(chs.size());
            Iterator iterator = chs.iterator();
            int idx = 0;

            while (iterator.hasNext()) {
                int next = idx + 1;
                Channel ch2 = (Channel) iterator.next();
                ch2.setScale((int) 2E06F);
                ch2.setOffset((int) (chs.size() * 100.0F / 2 - (idx + 1.0F) * 100.0F + 25.0F));
                InputChannel channel = this.channels[ch2.channelIndex];
                if (channel != null) {
                    channel.updateMatrices();
                }
                idx = next;
            }
        }

        InputChannel[] autoChannels = this.channels;
        int slen = autoChannels.length;

        // k is still 0 here, so every occupied slot has its matrices refreshed, including those
        // already updated in the secondary loop.
        for (; k < slen; ++k) {
            InputChannel ptr = autoChannels[k];
            if (ptr != null) {
                ptr.updateMatrices();
            }
        }

        this.dispatcher.post(this);
        this.onUpdate();
    }

    public void onClose() {
    }

    public void onIdle() {
    }

    public final synchronized int getMode() {
        return mode;
    }

    /**
     * By default no total length is known, which is reported as -1.
     */
    public long getTotalLength() {
        return -1L;
    }

    public final synchronized short getResolution() {
        return maxSample;
    }

    /**
     * Takes and releases this input's monitor and does nothing else; InputChannel calls it between
     * reads of the resolution.
     */
    public final synchronized void lockState() {
    }

    public final synchronized int getStatus() {
        return status;
    }

    public final synchronized long getTimeoutNanos() {
        return timeoutNanos;
    }

    public final synchronized boolean isReady() {
        return ready;
    }

    public final synchronized boolean isActive() {
        return active;
    }

    public final synchronized boolean hasWindow() {
        return timeoutNanos > 0L;
    }

    public final synchronized boolean isPaused() {
        return paused;
    }

    /**
     * Removes the six listeners the constructor added, looking the controller up again through the
     * context. It then empties the dispatcher and marks it cleared under its monitor, detaches and
     * clears every slot, and cancels the timer. It does not call onClose; UsbSerialInput's close
     * override calls it first.
     */
    public void close() {
        ScopeController scope = ScopeController.companion.getScoppy(this.context);
        scope.eventQueue.removeListener(this.jobListener);
        scope.modeQueue.removeListener(this.ioListener);
        scope.channelConfig.removeListener(this.errorListener);
        scope.commandQueue.removeListener(this.settingsListener);
        scope.messageQueue.removeListener(this.stateListener);
        InputController.uiPoster.getCalibration(this.context).removeListener(this.channelListener);
        EventQueue registry = this.dispatcher;
        synchronized (registry) {
            ((CopyOnWriteArrayList) registry.listeners).clear();
            registry.cleared = true;
        }
        int b = this.channels.length;

        for (int a = 0; a < b; ++a) {
            InputChannel ch = this.channels[a];
            if (ch != null) {
                ch.ch.removeListener(ch.callback);
            }

            this.channels[a] = null;
        }

        Timer t = this.timer;
        if (t != null) {
            t.cancel();
        }

        this.timer = null;
        this.closed = true;
    }

    public void onRelease() {
    }

    public void onStatusChanged(int oldStatus) {
    }

    public void onReset() {
    }

    public void onChannelChanged(Channel ch) {
    }

    /**
     * The message is always stored. It is logged and posted only when it is non-empty and differs
     * from the previous one, so setting an empty message clears it silently. msg must not be null,
     * because its length is read.
     */
    public final void setMessage(String msg) {
        String prev = this.statusMessage;
        this.statusMessage = msg;
        boolean nonEmpty = msg.length() > 0;
        if (nonEmpty && !Objects.equals(msg, prev)) {
            this.log.append(msg);
            this.dispatcher.post(this);
        }
    }

    public void onGroupChanged(ConfigGroup groupId) {
    }

    public void onUpdate() {
    }

    public void onSampleGroup(ConfigCodec codec) {
    }

    public void onResume() {
    }

    /** Ends a capture that is waiting for its trigger (DeviceSession sends a forced trigger). */
    public void onCleanup() {
    }

    public abstract void onStart(ScopeController scope);

    public abstract void onStop(ScopeController scope);

    /**
     * UsbSerialInput treats the int as the number of bytes of data to use.
     */
    public abstract void onData(int channel, byte[] data) throws InterruptedException;
}
