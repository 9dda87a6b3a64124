/*
 * Android `Handler` that turns queued messages into binary command frames for a device session on
 * the handler's looper. `handleMessage` dispatches on `what`: 1 full status answering a challenge,
 * 2 timebase, 3 channel states, 4 and 11 trigger, 5 settings, 6 channel range, and 7 to 10 generic
 * commands. Every frame is built in the shared `msgBuffer` and passed to `device.onData`, so
 * frames must be built one at a time. `sendThrottled` delays posts by 250 ms and replaces pending
 * duplicates. `lastMessageTime` is shared between it and `handleMessage`.
 */
package app.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.channel.ProbeRatio;
import app.channel.RangeTable;
import app.channel.TriggerState;
import app.config.protocol.ConfigCodec;
import app.util.Logger;
import app.scope.ScopeController;
import app.scope.Settings;
import app.scope.SettingsStore;
import app.scope.AcquisitionMode;
import app.scope.Uint8Value;
import app.util.ByteUtil;
import app.sampling.FrequencyConfig;
import app.scoppy.ui.ScoppyMenuHelper;

import kotlin.text.Charsets;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class MessageHandler extends Handler {

    public static final int NONE = 0;

    public final DeviceSession device;
    /**
     * A single 1024-byte buffer is reused for every outgoing frame, and each handler case
     * overwrites it from byte 0.
     */
    public final byte[] msgBuffer;

    /**
     * `lockA` and `lockB` are only used as message tokens: throttled messages tagged with `lockA`
     * can be replaced, while ones tagged with `lockB` cannot.
     */
    public final Object lockA;
    public final Object lockB;
    public int pendingCount;
    /**
     * Set after each successfully handled message and by `sendThrottled`, and compared against the
     * one-second window that decides the token.
     */
    public long lastMessageTime;

    public MessageHandler(
            final Looper looper, final DeviceSession input
    ) {

        super(looper);
        this.device = input;
        this.lockA = new Object();
        this.lockB = new Object();
        this.msgBuffer = new byte[1024];
    }

    /**
     * Sends the message with a 250 ms delay. A pending message of the same kind tagged with
     * lockA is replaced; if nothing was sent for over a second the message is tagged with
     * lockB instead, so a later call does not remove it.
     */
    public final void sendThrottled(Message message) {
        int what = message.what;
        Object token = lockA;
        // Only pending messages of the same `what` tagged with `lockA` are removed. Those tagged
        // with `lockB` survive.
        removeMessages(what, token);
        long now = System.currentTimeMillis();
        // Example: if the last handled or tagged message was 1,500 ms ago, this one gets `lockB`
        // and the time is reset. A call 100 ms later then gets `lockA`.
        if (now - lastMessageTime > 1000L) {
            token = lockB;
            lastMessageTime = now;
        }
        message.obj = token;
        if (!sendMessageDelayed(message, 250L)) {
            Logger.error("a", "Err[RMH]:64");
        }
    }

    /**
     * Builds exactly eight per-channel state bytes, for indices `initLimit` through `initLimit +
     * 7`. Each state is `mult << 1 | visible`. `mult` is 1 for an X10 probe, 2 for X100 and 0
     * otherwise, so a visible X100 channel gives 2 << 1 | 1 = 5.
     */
    public final ArrayList<Uint8Value> buildStatusParams(ScopeController scope) {
        Set<Integer> measured = new LinkedHashSet<>();
        ArrayList<Uint8Value> items = new ArrayList<>();
        int limitPlusFour;
        int initLimit;
        // A secondary device reports channels 6 to 13 and reads all eight, so `device.channels`
        // needs at least 14 entries there.
        if (scope.device.isSecondary()) {
            initLimit = 6;
            limitPlusFour = 13;
        } else {
            // A primary device reports channels 0 to 7 but reads only 0 to 3; indices 4 to 7 are
            // sent as 0. The analog channels of visible ranges are gathered into `measured` first.
            ArrayList<Channel> ranges = InputController.uiPoster.getCalibration(scope.host).getAOrCRanges(device.index);
            ArrayList<Channel> tempList = new ArrayList<>();
            for (Channel item : ranges) {
                if (item.isVisible()) {
                    tempList.add(item);
                }
            }
            for (Channel channel : tempList) {
                measured.addAll(channel.collectAnalogChannels());
            }
            limitPlusFour = 3;
            initLimit = 0;
        }
        int i = initLimit;
        int limitPlusSeven = i + 7;
        while (i <= limitPlusSeven) {
            int state;
            if (i > limitPlusFour) {
                state = 0;
            } else {
                Channel channel2;
                // Channel slots are read under the session's monitor, which guards the `channels`
                // array.
                synchronized (device) {
                    InputChannel input = device.channels[i];
                    if (input != null) {
                        channel2 = input.ch;
                    } else {
                        channel2 = null;
                    }
                }
                // A hidden channel still counts as visible when a visible range measures it,
                // meaning its index is in `measured`.
                int visible = channel2 != null && (channel2.isVisible() || measured.contains(channel2.channelIndex)) ? 1 : 0;
                int mult = (channel2 != null && channel2.owner.getUnit() == ProbeRatio.X10) ? 1
                        : (channel2 != null && channel2.owner.getUnit() == ProbeRatio.X100) ? 2
                        : 0;
                state = mult << 1 | visible;
            }
            items.add(new Uint8Value(state));
            // The loop exits through this return after the eighth item. The trailing return is
            // only reached if the loop condition fails first.
            if (i != limitPlusSeven) {
                i++;
            } else {
                return items;
            }
        }
        return items;
    }

    /**
     * Builds one of three settings frames selected by `arg2`. Each frame has 0xFF at byte 0, a
     * big-endian total length in bytes 1 and 2, a code at 3 with code + 5 at 4, a 1 at 5, the
     * payload, and 86 as the last byte. Unknown settings send nothing.
     */
    public final void sendDeviceSetting(Message message) throws InterruptedException {
        ScopeController scope = ScopeController.companion.getScoppy(device.context);
        int setting = message.arg2;
        int length = 0;
        switch (setting) {
            case 10: {
                byte[] buf = msgBuffer;
                // The value is split big-endian into bytes 6 to 9, so only its low 32 bits are
                // sent.
                long seconds = scope.getTimeOffset() / 1000L;
                buf[0] = -1;
                buf[3] = 85;
                buf[4] = (byte) 90;
                buf[5] = 1;
                buf[6] = (byte) (int) (seconds >> 24);
                buf[7] = (byte) (int) (seconds >> 16);
                buf[8] = (byte) (int) (seconds >> 8);
                buf[9] = (byte) (int) seconds;
                buf[10] = 86;
                buf[1] = (byte) 0;
                buf[2] = (byte) 11;
                length = 11;
                break;
            }
            case 11: {
                byte[] buf = msgBuffer;
                int value = scope.getPreTriggerPercent();
                buf[0] = -1;
                buf[3] = 87;
                buf[4] = (byte) 92;
                buf[5] = 1;
                // Only the low byte of the percentage is sent, so values outside 0 to 255 wrap.
                buf[6] = (byte) (value & 0xff);
                buf[7] = 86;
                buf[1] = (byte) 0;
                buf[2] = (byte) 8;
                length = 8;
                break;
            }
            case 12: {
                byte[] buf = msgBuffer;
                FrequencyConfig params = scope.sampleBuffer;
                buf[0] = -1;
                buf[3] = 84;
                buf[4] = (byte) 89;
                buf[5] = 1;
                ByteUtil.writeUint8(buf, params.getFunction(), 6);
                // acquires and releases the params' monitor before the values below are read
                synchronized (params) {
                }
                ByteUtil.writeUint8(buf, 255, 7);
                // If `getFrequency() / 1000` is 0, for example a frequency of 999, the custom
                // frequency divided by 1000 is sent instead.
                long delay = params.getFrequency() / 1000L;
                ByteUtil.writeUint32(buf, delay == 0L ? params.getCustomFrequency() / 1000L : delay, 8);
                ByteUtil.writeUint16(buf, 50, 12);
                buf[14] = 86;
                buf[1] = (byte) 0;
                buf[2] = (byte) 15;
                length = 15;
                break;
            }
            default:
                break;
        }
        if (length > 0) {
            device.onData(length, msgBuffer);
        }
    }

    /**
     * Sends the trigger frame. The trigger level is mapped to the input's index scale through the
     * channel at the trigger position, and 0 is used when that slot is empty. Run mode 3 forces
     * `NORMAL`, and `disable` overrides both with `NONE`.
     */
    public final void sendTrigger(boolean disable) throws InterruptedException {
        ScopeController scope = ScopeController.companion.getScoppy(device.context);
        TriggerState trigger = scope.channelConfig;
        int channelIndex = trigger.getPosition();
        InputChannel input = device.channels[channelIndex];
        // The trigger position indexes `device.channels` directly, so it must lie within the
        // array.
        int level = input != null ? input.toIndex(trigger.getLevel()) : 0;
        AcquisitionMode triggerMode;
        if (scope.mode == 3) {
            triggerMode = AcquisitionMode.NORMAL;
        } else {
            triggerMode = scope.sampleMode;
        }
        if (disable) {
            triggerMode = AcquisitionMode.NONE;
        }
        byte[] buf = msgBuffer;
        SharedHelper.writeHeader(buf, (byte) 83, (byte) 1);
        device.onData(SharedHelper.finishMessage(buf, SharedHelper.writeCommandHeader(buf, 6, triggerMode, trigger, level), 1), buf);
    }

    /**
     * Sends the hardware range for the range channel numbered by `arg2`. A channel whose range
     * table is empty sends nothing.
     */
    public final void sendChannelRange(Message message) throws InterruptedException {
        Channel channel = InputController.uiPoster.getCalibration(device.context).getRange(message.arg2);
        RangeTable ranges = channel.type;
        if (ranges.rangeCount() < 1) {
            return;
        }
        ScopeController scope = ScopeController.companion.getScoppy(device.context);
        float scale = channel.getScaledValue();
        int divisions;
        // divisions (the vertical division count) is read under the scope's lock.
        synchronized (scope) {
            divisions = scope.verticalDivisions;
        }
        // The visible span is centred on zero. Example: a scale of 0.5 with 8 divisions gives
        // `high` 2.0 and `low` -2.0, which are passed to `findRangeIndex`.
        float high = scale * divisions / 2;
        float low = -1 * high;
        int rangeIndex;
        // A group other than -1 is sent as the range index directly, without the table lookup.
        if (channel.getGroup() != -1) {
            rangeIndex = channel.getGroup();
        } else {
            rangeIndex = ranges.findRangeIndex(channel, low, high);
        }
        if (rangeIndex < 0) {
            return;
        }
        byte[] buf = msgBuffer;
        int channelId = channel.channelIndex;
        boolean realInput = ChannelId.isAnalog(channelId);
        int length = 0;
        // Only analog channel ids below 8 produce a frame. It is 9 bytes long, carrying the
        // channel id at byte 6 and the range index at byte 7.
        if (realInput && channelId < 8) {
            buf[0] = -1;
            buf[3] = 88;
            buf[4] = (byte) (88 + 5);
            buf[5] = 1;
            buf[6] = (byte) channelId;
            buf[7] = (byte) rangeIndex;
            length = 8 + 1;
            buf[8] = 86;
            buf[1] = (byte) (length >> 8);
            buf[2] = (byte) length;
        }
        if (length > 0) {
            device.onData(length, msgBuffer);
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        // Checked exceptions such as `InterruptedException` from `onData` are rethrown unchanged
        // through `sneakyThrow`. In that case `lastMessageTime` is not updated.
        try {
            switch (msg.what) {

                // full status, answering the device's challenge
                case 1: {
                    // the response is the first four bytes of an MD5 digest over the challenge
                    int challenge = msg.arg1;
                    MessageDigest md5 = MessageDigest.getInstance("MD5");
                    // Example: challenge 7 gives the decimal text "700" followed by the fixed
                    // suffix. That text is UTF-8 encoded before hashing.
                    String text = String.format("%d%s", challenge + 693, "Err[45]:9397");
                    byte[] digest = md5.digest(text.getBytes(Charsets.UTF_8));
                    // The first four digest bytes are combined big-endian and written as a signed
                    // 32-bit value at bytes 7 to 10.
                    int response = (digest[0] & 0xff) << 24 | (digest[1] & 0xff) << 16
                            | (digest[2] & 0xff) << 8 | (digest[3] & 0xff);
                    ScopeController scope = ScopeController.companion.getScoppy(device.context);
                    TriggerState trigger = scope.channelConfig;
                    int channelIndex = trigger.getPosition();
                    InputChannel input = device.channels[channelIndex];
                    int level = input != null ? input.toIndex(trigger.getLevel()) : 0;
                    int runMode = scope.getMode();
                    ArrayList<Uint8Value> params = buildStatusParams(scope);
                    // `screenSpan / 10000` is clamped to the unsigned 32-bit range, with a minimum
                    // of 1. Example: a span of 5,000,000 gives 500, and a span under 10000 gives
                    // 1.
                    long timebase = Math.min(Math.max(1L, scope.getSnapshot().screenSpan / 10000), 4294967295L);
                    AcquisitionMode triggerMode;
                    if (scope.mode == 3) {
                        triggerMode = AcquisitionMode.NORMAL;
                    } else {
                        triggerMode = scope.sampleMode;
                    }
                    int bufferCount = scope.getBufferCount();
                    int triggerPosition = scope.getTriggerPosition();
                    SampleRate config = ScoppyMenuHelper.readSampleRate(scope.host);
                    byte[] buf = msgBuffer;
                    SharedHelper.writeHeader(buf, (byte) 80, (byte) 3);
                    // Byte 6 packs the device-kind ordinal shifted left by two with the run-mode
                    // ordinal in the low two bits.
                    ByteUtil.writeUint8(buf, ByteUtil.ordinal(scope.device.isSecondary() ? 2 : 1) << 2 | ByteUtil.ordinal(runMode), 6);
                    ByteUtil.writeInt32(buf, response, 7);
                    // The state items start at byte 11, and the returned offset is where the
                    // sample-rate code is written. It is followed by a zero byte and then the
                    // 32-bit timebase.
                    int offset = SharedHelper.writeItems(buf, 11, params);
                    ByteUtil.writeUint8(buf, config.code, offset);
                    int reserved = offset + 1;
                    int timebaseOffset = reserved + 1;
                    buf[reserved] = 0;
                    ByteUtil.writeUint32(buf, timebase, timebaseOffset);
                    int triggerOffset = timebaseOffset + 4;
                    // writeCommandHeader returns the byte count, so the start offset is added.
                    int bufferCountOffset = SharedHelper.writeCommandHeader(buf, triggerOffset, triggerMode, trigger, level) + triggerOffset;
                    ByteUtil.writeUint8(buf, bufferCount, bufferCountOffset);
                    int positionOffset = bufferCountOffset + 1;
                    ByteUtil.writeUint8(buf, triggerPosition, positionOffset);
                    device.onData(SharedHelper.finishMessage(buf, positionOffset + 1, 1), buf);
                    break;
                }

                // timebase
                case 2: {
                    ScopeController scope = ScopeController.companion.getScoppy(device.context);
                    byte[] bytes0 = msgBuffer;
                    // The clamp matches the one in the status frame. The value is then sent
                    // big-endian at bytes 6 to 9 of an 11-byte frame.
                    long length = Math.min(Math.max(1L, scope.getSnapshot().screenSpan / 10000), 4294967295L);
                    bytes0[0] = -1;
                    bytes0[3] = 81;
                    bytes0[4] = (byte) 86;
                    bytes0[5] = 1;
                    bytes0[6] = (byte) (int) (length >> 24);
                    bytes0[7] = (byte) (int) (length >> 16);
                    bytes0[8] = (byte) (int) (length >> 8);
                    bytes0[9] = (byte) (int) length;
                    bytes0[10] = 86;
                    bytes0[1] = (byte) 0;
                    bytes0[2] = (byte) 11;
                    device.onData(11, msgBuffer);

                    Settings settings = scope.host.settings;
                    int source = scope.resolveFrontendType();
                    long perDiv = scope.getTimebase();
                    SettingsStore store = (SettingsStore) settings;
                    synchronized (store) {
                        Long stored = (Long) store.cache.get(ByteUtil.ordinal(source));
                        // The per-division timebase is written to preferences only when the cached
                        // value for this front-end source is missing or differs, which avoids
                        // repeated writes. Source 2 uses the "a-" key prefix and every other
                        // source uses "o-".
                        if (stored == null || stored.longValue() != perDiv) {
                            store.cache.put(ByteUtil.ordinal(source), perDiv);
                            store.prefs.putLong(perDiv, (source == 2 ? "a-" : "o-") + "tbpsperdiv");
                        }
                    }
                    break;
                }

                // channel states
                case 3: {
                    ArrayList<Uint8Value> params2 = buildStatusParams(ScopeController.companion.getScoppy(device.context));
                    byte[] bytes1 = msgBuffer;
                    SharedHelper.writeHeader(bytes1, (byte) 82, (byte) 1);
                    int now2 = SharedHelper.writeItems(bytes1, 6, params2);

                    now2 = SharedHelper.finishMessage(bytes1, now2, 1);
                    device.onData(now2, bytes1);
                    break;
                }

                case 4:
                    sendTrigger(false);
                    break;
                case 5:
                    sendDeviceSetting(msg);
                    break;
                case 6:
                    sendChannelRange(msg);
                    break;

                // command without payload
                case 7: {
                    // A 7-byte command with no payload. Example: code 81 puts 86 at byte 4.
                    byte code = (byte) msg.arg2;
                    byte[] buf = msgBuffer;
                    buf[0] = -1;
                    buf[3] = code;
                    buf[4] = (byte) (code + 5);
                    buf[5] = 1;
                    buf[6] = 86;
                    buf[1] = (byte) 0;
                    buf[2] = (byte) 7;
                    device.onData(7, buf);
                    break;
                }

                case 8: {
                    int value = msg.arg2;
                    byte[] buf = msgBuffer;
                    buf[0] = -1;
                    buf[3] = 90;
                    buf[4] = (byte) 95;
                    buf[5] = 1;
                    buf[6] = (byte) 3;
                    buf[7] = (byte) 1;
                    // Only the low three bits of `arg2` are sent, so 13 becomes 5.
                    buf[8] = (byte) (value & 7 & 0xff);
                    buf[9] = 86;
                    buf[1] = (byte) 0;
                    buf[2] = (byte) 10;
                    device.onData(10, buf);
                    break;
                }

                case 9: {
                    Object obj = msg.obj;
                    // Messages whose object is not a `ConfigCodec` are ignored, and a built length
                    // of 0 or less sends nothing.
                    if (obj instanceof ConfigCodec) {
                        ConfigCodec command = (ConfigCodec) obj;
                        byte[] buf = msgBuffer;
                        int length = SharedHelper.buildHeaderMessage(buf, command, 1);
                        if (length > 0) {
                            device.onData(length, buf);
                        }
                    }
                    break;
                }

                // command with a one-byte payload
                case 10: {
                    byte code = (byte) msg.arg2;
                    int value = msg.arg1;
                    byte[] buf = msgBuffer;
                    buf[0] = -1;
                    buf[3] = code;
                    buf[4] = (byte) (code + 5);
                    buf[5] = 1;
                    // Only the low byte of `arg1` is sent, so 300 becomes 44.
                    buf[6] = (byte) (value & 0xff);
                    buf[7] = 86;
                    buf[1] = (byte) 0;
                    buf[2] = (byte) 8;
                    device.onData(8, buf);
                    break;
                }

                case 11:
                    sendTrigger(true);
                    break;
                default:
                    break;
            }
            // Every handled `what`, including unknown ones, refreshes the time that
            // `sendThrottled` compares against.
            lastMessageTime = System.currentTimeMillis();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
