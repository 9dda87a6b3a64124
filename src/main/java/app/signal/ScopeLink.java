/*
 * Emulates a signal device on a pair of byte-array queues. runLoop sends heartbeats and handles
 * incoming messages until one with type byte 80 arrives, then switches for good to a streaming
 * loop that runs about every 100 ms. Each pass of that loop either sends a configuration header or
 * builds analog or digital sample frames and queues them through sendSplit and send. handleMessage
 * changes the shared state that the next pass reads: mode, subMode, per-channel enabled flags,
 * frequencies, period, demoPayload and demoPending. All outgoing messages are assembled in the one
 * msgBuffer, so a new message overwrites the previous one.
 */
package app.signal;

import util.BackgroundExecutor;
import app.util.Logger;
import app.collections2.CollectionsKt;
import app.config.protocol.ConfigCodec;
import app.config.protocol.DeviceProfile;
import app.device.SharedHelper;
import random.RandomIntSource;
import range.core.IntRange;
import range.core.IntRangeIterator;
import app.billing.AppContextProvider;
import app.util.Check;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedTransferQueue;
import java.util.concurrent.TimeUnit;

public final class ScopeLink {
    public final LinkedTransferQueue<byte[]> sendQueue;
    public final LinkedTransferQueue<byte[]> receiveQueue;
    /**
     * Scratch buffer for heartbeats, header messages and sample messages; each builder writes from
     * index 0 and overwrites the previous contents.
     */
    public final byte[] msgBuffer = new byte[32868];
    /**
     * Reused by sendSplit and reallocated only when the required chunk length changes, as is
     * secondChunk.
     */
    public byte[] firstChunk = new byte[0];
    public byte[] secondChunk = new byte[0];
    /**
     * Counts every sendHeartbeat call; it also stretches the pre-streaming sleep in runLoop and
     * caps how many heartbeats are actually sent.
     */
    public int heartbeatCount;
    /**
     * Taken from byte 6 of a type 80 message; mode 0 enables sample generation, and subMode 0
     * picks the analog generator and any other value the digital one.
     */
    public int mode;
    public int subMode;
    /**
     * Set by a task scheduled after a type 90 message, then read and cleared on the next streaming
     * pass.
     */
    public boolean demoPending;
    /**
     * Sample period in picoseconds, because the generators divide it by 1e12 to get seconds:
     * 7,000,000 ps is 7 microseconds per sample.
     */
    public final long defaultPeriod = 7000000L;
    public long period = defaultPeriod;
    /**
     * Eight parameter sets built with mask 15, so each gets 1000 Hz and vMax 127; the digital
     * generator turns each entry into one bit of every sample byte.
     */
    public final List<SignalParams> defaultSignalParams = kotlin.collections.CollectionsKt.listOf(
            new SignalParams(0.0, 0, 15),
            new SignalParams(0.0, 0, 15),
            new SignalParams(0.0, 0, 15),
            new SignalParams(0.0, 0, 15),
            new SignalParams(0.0, 0, 15),
            new SignalParams(0.0, 0, 15),
            new SignalParams(0.0, 0, 15),
            new SignalParams(0.0, 0, 15)
    );

    /**
     * Single-element channel list and flag list handed to buildMessage for digital frames.
     */
    public final List<Integer> altSignalParams = kotlin.collections.CollectionsKt.listOf(0);
    public final List<Integer> altChannelFlags = kotlin.collections.CollectionsKt.listOf(0);

    /**
     * Encoded configuration used for header messages; byte 0 being zero marks it as not yet
     * initialised, which runLoop checks before encoding a default.
     */
    public final byte[] demoPayload = new byte[2048];
    /**
     * Eight entries indexed by channel number whose enabled flags are set by setChannelEnabled.
     */
    public final List<RenderResult> channelParams;
    /**
     * Rebuilt on every analog pass from the enabled channels; enabledFlags, channelIndices and
     * signalParams stay parallel, one element per enabled channel.
     */
    public final ArrayList<Integer> enabledFlags = new ArrayList<>();
    public final ArrayList<Integer> channelIndices = new ArrayList<>();
    public final ArrayList<SignalParams> signalParams = new ArrayList<>();


    /**
     * Mask 11 gives channel 0 a frequency of 1000 Hz and vMax 95, mask 10 gives channel 1 800 Hz
     * and vMax 63, and the shared object gets 1000 Hz and vMax 127.
     */
    public ScopeLink(LinkedTransferQueue<byte[]> sendQueue, LinkedTransferQueue<byte[]> receiveQueue) {
        Check.checkNotNullParameter(sendQueue, "sendQueue");
        Check.checkNotNullParameter(receiveQueue, "receiveQueue");
        this.sendQueue = sendQueue;
        this.receiveQueue = receiveQueue;
        for(int i = 0; i < 2048; i++) {
            // Byte 0 stays 0 so the first header request encodes a default configuration into this
            // array.
            this.demoPayload[i] = i == 0 ? (byte) 0 : (byte) 14;
        }
        // Channels 2 to 7 share one parameter object.
        SignalParams sharedParams = new SignalParams(0.0, 0, 15);
        this.channelParams = kotlin.collections.CollectionsKt.listOf(new RenderResult(0, new SignalParams(0.0, 95, 11)), new RenderResult(1, new SignalParams(800.0, 63, 10)), new RenderResult(2, sharedParams), new RenderResult(3, sharedParams), new RenderResult(4, sharedParams), new RenderResult(5, sharedParams), new RenderResult(6, sharedParams), new RenderResult(7, sharedParams));
    }

    public final void runLoop() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                sendHeartbeat();
                // The wait grows with each heartbeat: 100 ms after the first, 200 ms after the
                // second, and so on.
                Thread.sleep(100L * this.heartbeatCount);
                while (true) {
                    // Messages other than type 80 are handled and draining continues; an empty
                    // queue leads back to another heartbeat.
                    if (this.receiveQueue.isEmpty()) {
                        break;
                    }
                    byte[] msg = this.receiveQueue.remove();
                    Check.checkNotNullExpressionValue(msg, "msg");
                    // Streaming starts once a type 80 message has arrived.
                    if (handleMessage(msg) == 80) {
                        // Once entered, this loop never returns to the heartbeat phase; an
                        // interrupt makes runLoop return.
                        while (!Thread.currentThread().isInterrupted()) {
                            while (!this.receiveQueue.isEmpty()) {
                                byte[] msg2 = this.receiveQueue.remove();
                                Check.checkNotNullExpressionValue(msg2, "receiveQueue.remove()");
                                handleMessage(msg2);
                                // Pauses 10 ms after each message handled while streaming.
                                Thread.sleep(10L);
                            }
                            // A pending header request takes this pass instead of sample
                            // generation.
                            if (this.demoPending) {
                                this.demoPending = false;
                                if (this.demoPayload[0] == 0) {
                                    DeviceProfile channelConfig = new DeviceProfile();
                                    channelConfig.setTimestamp(1L);
                                    channelConfig.setLabel("SCOPPY-DEMO");
                                    channelConfig.encode(0, this.demoPayload);
                                }
                                ConfigCodec config = new DeviceProfile();
                                config.decode(this.demoPayload.length, 0, this.demoPayload);
                                // The returned length is only sent when it is positive.
                                int headerLen = SharedHelper.buildHeaderMessage(this.msgBuffer, config, 2);
                                if (headerLen > 0) {
                                    send(headerLen, this.msgBuffer);
                                }
                            } else if (this.mode == 0) {
                                if (this.subMode == 0) {
                                    // Clears the previous pass's lists so they reflect the current
                                    // enabled flags only.
                                    this.enabledFlags.clear();
                                    this.channelIndices.clear();
                                    this.signalParams.clear();
                                    List<RenderResult> list = this.channelParams;
                                    int lastIndex = kotlin.collections.CollectionsKt.getLastIndex(list);
                                    if (lastIndex >= 0) {
                                        int i = 0;
                                        while (true) {
                                            RenderResult entry = list.get(i);
                                            if (entry.enabled) {
                                                this.enabledFlags.add(0);
                                                this.channelIndices.add(entry.channel);
                                                this.signalParams.add(entry.params);
                                            }
                                            if (i == lastIndex) {
                                                break;
                                            }
                                            i++;
                                        }
                                    }
                                    // Nothing is sent when no channel is enabled.
                                    if (this.enabledFlags.size() != 0) {
                                        long currentPeriod = this.period;
                                        Check.checkNotNullParameter(this.signalParams, "sigParamsList");
                                        // 2048 samples per enabled channel: with two channels
                                        // enabled the buffer is 4096 bytes.
                                        int length = this.signalParams.size() * 2048;
                                        // sampleBuffer is a static buffer shared through
                                        // AppContextProvider; it is reallocated only when the
                                        // needed size changes.
                                        if (AppContextProvider.sampleBuffer.length != length) {
                                            AppContextProvider.sampleBuffer = new byte[length];
                                        }
                                        int size = this.signalParams.size();
                                        for (int i = 0; i < size; i++) {
                                            SignalParams params = this.signalParams.get(i);
                                            params.angularFrequency = 6.283185307179586d * params.frequency;
                                        }
                                        // Wall-clock seconds serve as the time base, so each frame
                                        // samples the waves at the current time instead of
                                        // restarting at phase zero.
                                        double startSeconds = System.currentTimeMillis() / 1000.0d;
                                        double periodValue = currentPeriod;
                                        double picosPerSecond = 1.0E12d;
                                        // With the default period, 7,000,000 / 1e12 = 7e-6 seconds
                                        // between samples.
                                        double sampleSeconds = periodValue / picosPerSecond;
                                        // Samples of all enabled channels are interleaved, centred on 127.
                                        int sampleIndex = 0;
                                        for (int index = 0; index < 2048; index++) {
                                            double time = (index * sampleSeconds) + startSeconds;
                                            int count = this.signalParams.size();
                                            for (int channel = 0; channel < count; channel++) {
                                                SignalParams params = this.signalParams.get(channel);
                                                double vMax = params.vMax;
                                                double sin = Math.sin((params.angularFrequency * time) + params.phase) * vMax;
                                                double scale = 127.0d;
                                                // sin times vMax lies in -vMax..vMax, dividing and
                                                // multiplying by 127 leaves it about unchanged, the
                                                // int cast truncates toward zero and 127 is added;
                                                // for example vMax 95 and sin 0.5 gives 47.5, then
                                                // 47, then 174.
                                                AppContextProvider.sampleBuffer[sampleIndex] = (byte) (((int) ((sin / scale) * scale)) + 127);
                                                sampleIndex++;
                                            }
                                        }
                                        int processedLen = SharedHelper.buildMessage(
                                                this.msgBuffer,
                                                this.period,
                                                this.channelIndices,
                                                this.enabledFlags,
                                                false,
                                                AppContextProvider.sampleBuffer,
                                                AppContextProvider.sampleBuffer.length
                                        );
                                        // Frames over 1900 bytes go out in two pieces.
                                        sendSplit(processedLen, this.msgBuffer);
                                    }
                                } else {
                                    List<Integer> flags = this.altChannelFlags;
                                    List<Integer> channels = this.altSignalParams;
                                    long basePeriod = this.defaultPeriod;
                                    List<SignalParams> params = this.defaultSignalParams;
                                    Check.checkNotNullParameter(params, "sigParamsList");

                                    // A digital frame is always 4000 samples of one byte each.
                                    if (AppContextProvider.sampleBuffer.length != 4000) {
                                        AppContextProvider.sampleBuffer = new byte[4000];
                                    }
                                    int size = params.size();
                                    for (int i = 0; i < size; i++) {
                                        SignalParams signal = params.get(i);
                                        // Entry i runs at 1 + 0.4 i times its frequency: with 1000
                                        // Hz the entries run at 1000, 1400, 1800 Hz and so on.
                                        signal.angularFrequency = ((i * 0.4d) + 1) * (signal.frequency * 6.283185307179586d);
                                    }
                                    double startSeconds = System.currentTimeMillis() / 1000.0d;
                                    double periodValue = basePeriod;
                                    double picosPerSecond = 1.0E12d;
                                    double sampleSeconds = periodValue / picosPerSecond;
                                    // Each sample byte holds one bit per channel.
                                    int sampleIndex = 0;
                                    for (int index = 0; index < 4000; index++) {
                                        double time = (index * sampleSeconds) + startSeconds;
                                        int count = params.size();
                                        int bits = 0;
                                        for (int channel = 0; channel < count; channel++) {
                                            SignalParams signal = params.get(channel);
                                            double sin = Math.sin((signal.angularFrequency * time) + signal.phase);
                                            double divisor = channel + 1.0d;
                                            double offset = channel;
                                            // A bit is high while sin / (channel + 1) exceeds 0.02
                                            // times the channel: channel 0 is high for the
                                            // positive half-cycle, and channel 3 only while sin
                                            // exceeds 0.24, which gives a shorter high time.
                                            if (((sin / divisor) - (offset * 0.02d)) > 0.0d) {
                                                bits |= 1 << channel;
                                            }
                                        }
                                        // With eight entries, bits 0 to 7 fill the byte exactly.
                                        AppContextProvider.sampleBuffer[sampleIndex] = (byte) bits;
                                        sampleIndex++;
                                    }
                                    // Digital frames always use defaultPeriod, whatever rate a
                                    // type 85 message set.
                                    int processedLen = SharedHelper.buildMessage(
                                            this.msgBuffer,
                                            this.defaultPeriod,
                                            channels,
                                            flags,
                                            true,
                                            AppContextProvider.sampleBuffer,
                                            AppContextProvider.sampleBuffer.length
                                    );
                                    sendSplit(processedLen, this.msgBuffer);

                                }
                            }
                            Thread.sleep(100L);
                        }
                        return;
                    }
                }
            }
        } catch (Throwable thrown) {
            // Rethrows any throwable, InterruptedException included, without a checked
            // declaration.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Channels outside 0 to 7 are ignored, and only bit 0 of state is used, so 3 enables a channel
     * and 2 disables it.
     */
    public final void setChannelEnabled(int ch, int state) {
        if (ch >= 0 && ch < this.channelParams.size()) {
            this.channelParams.get(ch).enabled = (state & 1) != 0;
        } else {
            return;
        }
    }


    /**
     * An array longer than size is first sliced to its first size bytes.
     */
    public final void send(int size, byte[] data) throws InterruptedException {
        if (data.length != size) {
            data = CollectionsKt.sliceBytesByRange(data, new IntRange(0, size - 1));
        }
        LinkedTransferQueue<byte[]> link = this.sendQueue;
        // When 10 or more messages are pending the data is dropped and logged; otherwise transfer
        // blocks until a consumer takes it.
        if (link.size() < 10) {
            link.transfer(data);
        } else {
            Logger.log("a", 5, null, "sendQueue full - dropped data");
        }
    }

    /**
     * Messages of 1900 bytes or less go out whole; longer ones are split after 1800 bytes, so 4100
     * bytes become 1800 and 2300, and 1901 bytes become 1800 and 101.
     */
    public final void sendSplit(int length, byte[] data) throws InterruptedException {
        int ramLeft = length > 1900 ? length - 1800 : 0;
        int firstLength = length - ramLeft;
        if (this.firstChunk.length != firstLength) {
            byte[] chunk = new byte[firstLength];
            this.firstChunk = chunk;
        }
        CollectionsKt.copyBytesIntoDefaults(data, this.firstChunk, 0, 0, firstLength, 6);
        send(firstLength, this.firstChunk);
        if (ramLeft > 0) {
            if (this.secondChunk.length != ramLeft) {
                byte[] chunk = new byte[ramLeft];
                this.secondChunk = chunk;
            }
            CollectionsKt.copyBytesIntoDefaults(data, this.secondChunk, 0, firstLength, length, 2);
            send(ramLeft, this.secondChunk);
        }
    }

    /**
     * The type is read from byte 3, which is also returned, so runLoop can detect type 80; each
     * branch reads its own layout from the bytes that follow.
     */
    public final byte handleMessage(byte[] bArr) throws InterruptedException {
        int i = 0;

        byte messageType = bArr[0];
        byte b = bArr[3];
        byte b2 = bArr[4];
        byte b3 = bArr[5];
        if (b == 80) {
            // Bits 0 and 1 of byte 6 give mode, and bits 2 and 3 give subMode.
            this.mode = bArr[6] & 3;
            this.subMode = (bArr[6] >> 2) & 3;
            // Byte 11 counts the channel flags that start at byte 12; the loop also stops at the
            // array's end, and a negative signed count sets none.
            byte dataLength = bArr[11];
            int index = 12;
            while (i < dataLength && index < bArr.length) {
                setChannelEnabled(i, bArr[index]);
                i++;
                index++;
            }
            return b;
        } else if (b == 82) {
            // Type 82 has the same flag list, with its count at byte 6 and the flags from byte 7.
            byte dataLength = bArr[6];
            int index = 7;
            while (i < dataLength && index < bArr.length) {
                setChannelEnabled(i, bArr[index]);
                i++;
                index++;
            }
            return b;
        } else if (b == 84) {
            byte dataLength = bArr[6];
            byte paramType = bArr[7];
            // Bytes 8 to 11 form an unsigned big-endian 32-bit value: 00 00 03 E8 gives 1000.
            long byte8 = (bArr[8] & 255);

            long upper8 = byte8 << 24;
            long byte9 = (bArr[9] & 255);
            long upper16 = upper8 + (byte9 << 16);
            long byte10 = (bArr[10] & 255);

            long upper24 = upper16 + (byte10 << 8);
            long byte11 = (bArr[11] & 255);

            double frequency = (double) (upper24 + (byte11 << 0));
            AppContextProvider.validateIndex(12, bArr);
            // A parameter type of 254 selects entry 1 of the enabled list from the last analog
            // pass and anything else selects entry 0; if that entry belongs to channels 2 to 7,
            // all six share the new frequency.
            int target = (paramType & 255) == 254 ? 1 : 0;
            if (target < this.signalParams.size()) {
                this.signalParams.get(target).frequency = frequency;
            }
            return b;
        } else if (b == 85) {
            // Bytes 6 to 9 hold a big-endian sample rate.
            long byte6 = (bArr[6] & 255);
            long upper8 = byte6 << 24;
            long byte7 = (bArr[7] & 255);
            long upper16 = upper8 + (byte7 << 16);
            long byte8 = (bArr[8] & 255);

            long upper24 = upper16 + (byte8 << 8);
            long byte9 = (bArr[9] & 255);

            long sampleRate = upper24 + (byte9 << 0);
            if (sampleRate > 0) {
                // The period in picoseconds is 1e12 divided by the rate: 1,000,000 samples per
                // second gives 1,000,000 ps; a rate of zero falls back to defaultPeriod.
                this.period = 1000000000000L / sampleRate;
            } else {
                this.period = defaultPeriod;
            }
            return b;
        } else if (b == 89) {
            // The reply heartbeat also advances heartbeatCount.
            sendHeartbeat();
            return b;
        } else if (b == 90) {
            byte dataLength = bArr[6];
            if (bArr[7] == 1) {
                byte paramType = bArr[8];
                // The flag is set on the scheduler's thread 100 ms later, so the header goes out
                // on a later streaming pass.
                Runnable task = () -> this.demoPending = true;
                BackgroundExecutor.scheduler.schedule(task, 100L, TimeUnit.MILLISECONDS);
            }
            return b;
        } else if (b == 91) {
            byte dataLength = bArr[6];
            if (bArr[7] == 1) {
                byte paramType = bArr[8];
                // Decodes the stored configuration, overlays the fields decoded from this message
                // starting at byte 9, and stores the merged result back into demoPayload.
                ConfigCodec channelConfig = new DeviceProfile();
                channelConfig.decode(this.demoPayload.length, 0, this.demoPayload);
                channelConfig.decode(bArr.length, 9, bArr);
                channelConfig.encode(0, this.demoPayload);

                return b;
            }
        } else if (b == 92) {
            // Zeroes all of demoPayload, including byte 0, so the next header request encodes the
            // default configuration again.
            byte[] sigStyle = this.demoPayload;
            Check.checkNotNullParameter(sigStyle, "<this>");
            Iterator iterator = new IntRange(0, sigStyle.length - 1).iterator();
            while (((IntRangeIterator) iterator).hasNext) {
                sigStyle[((IntRangeIterator) iterator).nextInt()] = 0;
            }
        } else {
            Logger.log("a", 5, null, "Unknown message type: " + b);
        }
        return b;
    }

    /**
     * Writes a fixed layout into msgBuffer: marker byte 0, type at byte 3, the eight profile
     * values at bytes 10 to 17, two 1 bytes at 18 and 19, and four closing bytes at 20 to 23.
     */
    public final void sendHeartbeat() throws InterruptedException {
        int[] profile = {8, 9, 10, 11, 12, 13, 238, 15};
        byte[] msg = this.msgBuffer;
        Check.checkNotNullParameter(msg, "msgBuffer");
        msg[0] = -1;
        msg[3] = 60;
        msg[4] = (byte) 65;
        msg[5] = 1;
        msg[6] = (byte) 0;
        msg[7] = (byte) 0;
        msg[8] = (byte) 0;
        msg[9] = (byte) 1;
        int index = 10;
        for (int i = 0; i < 8; i++) {
            msg[index] = (byte) profile[i];
            index++;
        }
        int msgCount = index + 1;
        byte msgIndex = 1;
        msg[index] = msgIndex;
        int msgTotal = msgCount + 1;
        msg[msgCount] = msgIndex;
        msg[msgTotal + 0] = (byte) 0;
        msg[msgTotal + 1] = (byte) 0;
        msg[msgTotal + 2] = (byte) 0;
        msg[msgTotal + 3] = (byte) 85;
        // The length is 24 plus a random amount.
        int msgLen = msgTotal + 4 + RandomIntSource.DEFAULT_INSTANCE.nextBoundedInt();
        // Bytes 1 and 2 hold the message length, high byte first.
        msg[1] = (byte) (msgLen >> 8);
        msg[2] = (byte) msgLen;
        int beatCount = this.heartbeatCount + 1;
        this.heartbeatCount = beatCount;
        // Only calls 1 to 19 send a heartbeat; later calls still increment the count, which keeps
        // lengthening the sleep in runLoop.
        if (beatCount < 20) {
            send(msgLen, this.msgBuffer);
        }
    }

    // Rethrows checked exceptions such as InterruptedException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
