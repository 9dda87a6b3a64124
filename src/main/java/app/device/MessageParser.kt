/*
 * Reassembles framed device messages from a byte stream and turns each one into device info,
 * waveform samples, a device profile or a parameter response. processIncoming appends received
 * bytes to a PacketBuffer, then calls parseMessage until it reports that more data is needed.
 * parseMessage works as a resumable state machine: the size, type, type confirmation and version
 * are kept in fields, so a message split across reads continues from where it stopped, and these
 * fields return to their sentinels once a whole message is consumed. Any failure other than an
 * index error clears the state and the buffer, so the next bytes resynchronise on a start byte.
 */
package app.device

import android.util.Log
import app.channel.Bounds
import app.channel.ChannelId
import app.channel.InputController
import app.channel.RangeTable
import app.channel.WavePointRecordParams
import app.channel.Channel
import app.config.protocol.DeviceProfile
import app.scope.ScopeBase
import app.scope.ScopeController
import app.util.Logger
import java.security.MessageDigest

/**
 * Holds the parse state for one device connection. Every hand-off to receiver casts it to
 * DeviceSession, and scoppyCtx is passed to the controller lookups.
 */
class MessageParser(
    private val scoppyCtx: ScopeBase,
    private val receiver: DeviceCallbacks,
) {
    companion object {
        const val ZERO = 0
    }

    @JvmField val threadId = Thread.currentThread().id

    /** Buffer for unprocessed data from the device. */
    private val buffer = PacketBuffer()

    /** Sample rate and format for most recently received sample waveforms. */
    private val sampleSettings = WavePointRecordParams(1001001001L)

    /** The latest samples received from the device, one buffer per stream. */
    private val channelBuffers: Array<ShortArray> = Array(14) { ShortArray(0) }

    /**
     * Used only in logic mode, and rebuilt for each waveform message: the channel index of each
     * enabled channel, with a matching zero in channelValues. Both lists take the place of
     * streamIds and streamFlags in applyChannelParams.
     */
    private val channelCodes = ArrayList<Int>(8)
    private val channelValues = ArrayList<Int>(8)


    /**
     * True once the 0xFF start byte of the current message has been found. It is cleared after
     * each message, so the next message must again start with 0xFF.
     */
    private var startFound = false
    /**
     * Counts consecutive reads that were discarded because they held no start byte. It sets the
     * back-off sleep and is cleared after a complete message.
     */
    private var syncRetries = 0

    /** The number of samples that have been received in the current record. */
    private var sampleIndex = 0

    /** The next expected message size. */
    private var expectedSize = -1

    /** The next expected message type, or the value 0xFF if not yet known. */
    private var messageType = (-1).toByte()
    /**
     * Second type byte. It must equal messageType + 5 or messageType + 6, and +6 marks an obscure
     * message whose fields are XOR-masked. Holds -1 until it has been read.
     */
    private var typeConfirmation = (-1).toByte()

    /** The message version of the next expected message, or -1 if not yet known. */
    private var messageVersion = -1


    /** The stream IDs which are enabled in the waveform record currently being parsed. */
    private val streamIds = ArrayList<Int>()

    /** The stream flags for those streams which are enabled in the waveform record currently
     * being parsed, in the same order as [streamIds]. */
    private val streamFlags = ArrayList<Int>()

    /** For the currently-being-parsed waveform, indicates per stream whether its sample bytes
     * are stored inverted. */
    private val streamActive = IntArray(14)

    /** Parses one message from the buffer; returns true if more data is needed. */
    private fun parseMessage(): Boolean
    {
        // message header
        if (messageType == (-1).toByte()) {
            // A negative size means the size field has not been read yet. Because this survives
            // across calls, a header that arrives in pieces is picked up again here.
            if (expectedSize < 0) {
                var i2: Int

                if (!startFound) {
                    // not synced yet, look for the start byte of the header
                    val i3 = buffer.startOffset
                    // Scans only the live region of the backing array, from startOffset for size
                    // bytes. The found index i2 is stored relative to startOffset.
                    val i4 = i3 + buffer.size
                    i2 = -1
                    var i5 = i3
                    while (i5 < i4) {
                        if (buffer.bytes[i5] == (0xFF).toByte()) {
                            i2 = i5 - buffer.startOffset
                            break

                        }
                        i5++
                    }
                    // No start byte anywhere, so none of the buffered bytes can belong to a
                    // message and all of them are dropped. The sleep grows with repeated failures:
                    // 10 ms at first, 100 ms from the 11th retry and 1000 ms from the 101st.
                    if (i2 < 0) {
                        Logger.log("a", Log.WARN, null, "  msg startByte not found")
                        buffer.startOffset = 0
                        buffer.size = 0

                        syncRetries += 1
                        // back off to prevent looping too quickly on unknown data
                        SharedHelper.sleepQuietly(if (syncRetries > 100) 1000L else if (syncRetries > 10) 100L else 10L)
                        return true
                    }
                    startFound = true
                    // Drops any bytes before the start byte together with the start byte itself.
                    // For example, three stray bytes followed by 0xFF give i2 = 3, so 4 bytes are
                    // skipped.
                    buffer.skip(i2 + 1)
                }

                // The size field needs two bytes. startFound stays true when returning here, so
                // the next call does not scan again.
                if (buffer.size < 2) {
                    return true
                }
                expectedSize = buffer.readShort().toInt()
                // The size counts the whole message. The body is expectedSize - 6, leaving six
                // bytes of framing: for example, a size of 20 leaves a 14-byte body.
                if (expectedSize > 100000 || expectedSize < 0) {
                    throw BufferException("Unexpected message size: " + expectedSize)
                }
            }
            // The type is read in its own step so that a split after the size field can resume.
            if (buffer.size < 1) {
                return true
            }
            messageType = buffer.readByte()
        }


        if (typeConfirmation == (-1).toByte()) {
            if (buffer.size < 1) {
                return true
            }
            typeConfirmation = buffer.readByte()
            // Byte plus Int is Int arithmetic on the signed byte, so type 61 accepts a
            // confirmation of 66 (plain) or 67 (obscure).
            if (typeConfirmation.toInt() != messageType + 5 && typeConfirmation.toInt() != messageType + 6) {
                throw BufferException("Unexpected message type confirmation: " + "MessageType(value=" + typeConfirmation + ")")
            }
        }
        // Recomputed on every call from the stored bytes, so it stays correct when the body
        // arrives in a later read.
        val obscure = typeConfirmation.toInt() == messageType + 6


        if (messageVersion < 0) {
            if (buffer.size < 1) {
                return true
            }
            // Read as unsigned 0..255; version 0 is rejected.
            messageVersion = 0xFF and buffer.readByte().toInt()
            if (messageVersion < 1) {
                throw BufferException("Unexpected message version: " + messageVersion)
            }
        }


        // message body
        val bodySize = expectedSize - 6
        // The body is parsed only after all of it is buffered, so the branches below read fields
        // without checking the length each time.
        if (buffer.size < bodySize) {
            return true
        }

        // Unknown types are skipped by their body size.
        when (messageType) {
            // device info
            (60).toByte() -> {
                // bodyCap tracks body bytes not yet consumed. Whatever is left at the end of this
                // branch is skipped, so trailing fields this code does not read are ignored.
                val deviceInfo = DeviceInfo(-1, -1, -1, -1, 0, 0, obscure, false, 0x462)
                var portCodeMap = LinkedHashMap<ChannelId, RangeTable>()
                var bodyCap = bodySize

                deviceInfo.chipId = buffer.readLong()
                if (deviceInfo.chipId < 0) {
                    throw Exception("Unknown FE chip id: " + deviceInfo.chipId)
                }
                bodyCap -= 4

                buffer.readBytes(deviceInfo.boardId, 8)
                bodyCap -= 8

                // firmware type
                deviceInfo.deviceType = buffer.readByte().toInt()
                // A firmware type of zero or less is shown to the user through the state store
                // before the throw. The throw then clears the parser state in processIncoming.
                if (deviceInfo.deviceType <= 0) {
                    ScopeController.companion.getScoppy(scoppyCtx).stateStore.post(0, "Firmware type not supported by this app: " + FirmwareSdkBuildType.describeValue(deviceInfo.deviceType))
                    throw Exception("Unsupported firmware type: " + FirmwareSdkBuildType.describeValue(deviceInfo.deviceType))
                }
                bodyCap -= 1

                // firmware version
                deviceInfo.firmwareVersion = buffer.readByte().toInt()
                if (deviceInfo.firmwareVersion < 0) {
                    throw Exception("Unknown fVer: " + deviceInfo.firmwareVersion)
                } else if (deviceInfo.deviceType == 2 && deviceInfo.firmwareVersion < 3) {
                    ScopeController.companion.getScoppy(scoppyCtx).stateStore.post(0, "Firmware version (" + deviceInfo.firmwareVersion +
                            ") not supported by this app. Please install the latest version on your Pico."
                    )
                    throw Exception("Unsupported firmware version: " + deviceInfo.firmwareVersion)
                }
                bodyCap -= 1

                // A negative offset is clamped to 0. Obscure messages subtract 237, so a raw value
                // of 300 becomes 63. The result is stored in a field and reused by the later check
                // strings.
                deviceOffset = buffer.readInt()
                if (deviceOffset < 0) {
                    deviceOffset = 0
                }
                if (obscure) {
                    deviceOffset -= 237
                }
                // An obscure message is accepted only when the offset is positive, the firmware is
                // 15 or later and the message version is 5 or later. If not, the method returns as
                // though more data were needed, without reading the rest of the body or passing
                // the info on.
                val isPermitted = (!obscure) || (deviceOffset > 0) && (deviceInfo.firmwareVersion >= 15 && (messageVersion >= 5))
                if (!isPermitted) {
                    return true
                }
                deviceInfo.revision = deviceOffset
                bodyCap -= 4

                // calibrations
                var flag = (-1).toByte()
                // From version 2 the body holds a flag byte, a calibration count (XORed with
                // deviceOffset + 3 and masked to a byte in obscure messages) and 9 bytes per
                // entry. Each entry is one packed byte (high nibble is the channel, low nibble is
                // the gain) followed by two ints scaled down by 1e6, so 2500000 becomes 2.5.
                if (messageVersion > 1) {
                    flag = buffer.readByte()
                    bodyCap -= 1
                    val calibsLen = buffer.readUnsignedByte()
                        .let { if (obscure) (it xor (deviceOffset + 3)) and 0xFF else it }
                    bodyCap -= 1
                    val size = calibsLen * 9
                    if (calibsLen > 0) {
                        portCodeMap = LinkedHashMap<ChannelId, RangeTable>()
                        for (i in 0 until calibsLen) {
                            val b = buffer.readByte()
                            val bRangeIndex = b.toInt() shr 4
                            val gain = b.toInt() and 0b00001111
                            val max = buffer.readInt()
                            val min = buffer.readInt()
                            // Several gain entries for the same channel are collected in one
                            // RangeTable.
                            portCodeMap.getOrPut(ChannelId(bRangeIndex)) { RangeTable() }
                                .putScaledRange(gain, Bounds(max / 1e6f, min / 1e6f), 1.0f)
                        }

                    }
                    bodyCap -= size
                }

                var macAdder = 0
                if (messageVersion > 2) {
                    // Version 3 and later fill the MAC and IP arrays. The lengths come from the
                    // arrays already held by DeviceInfo.
                    buffer.readShorts(deviceInfo.macAddress, deviceInfo.macAddress.size)
                    buffer.readShorts(deviceInfo.ipAddress, deviceInfo.ipAddress.size)
                    bodyCap -= deviceInfo.macAddress.size
                    bodyCap -= deviceInfo.ipAddress.size
                }

                var portTypeMap: LinkedHashMap<ChannelId, Int>? = null
                // Version 4 and later add a board type and a port type map. Obscure messages with
                // a board type below 10 are abandoned in the same way as the offset check above.
                if (messageVersion > 3) {
                    deviceInfo.boardType = buffer.readByte().toInt()
                    if (obscure && deviceInfo.boardType < 10) {
                        return true
                    }
                    --bodyCap

                    portTypeMap = LinkedHashMap<ChannelId, Int>()

                    val mapSize = buffer.readUnsignedByte().let {
                        if (obscure) {
                            it xor 215
                        } else it
                    }
                    --bodyCap
                    // Each entry packs the port in the high nibble and the type in the low nibble,
                    // so 0x25 gives port 2 and type 5. Entries with a port above 3 or a type above
                    // 7 are read but dropped.
                    for (i in 0 until mapSize) {
                        val portByte = buffer.readByte()
                        --bodyCap
                        val port = (portByte.toInt() shr 4) and 0b00001111
                        val bType = portByte.toInt() and 0b00001111

                        if (port <= 3 && bType <= 7) {
                            portTypeMap[ChannelId(port)] = bType
                        }
                    }
                }

                // The gain range comes from the flag. From version 4, bits 0-2 give the minimum
                // and bits 3-5 the maximum, so flag 26 gives min 2 and max 3. Older versions use
                // bit 0 only: set gives 3 and 3, clear gives 0 and 0. Without a flag (version 1),
                // both stay 0.
                var minGain = 0
                var maxGain = 0
                if (flag != (-1).toByte()) {
                    when {
                        messageVersion >= 4 -> {
                            var maxValue = flag.toInt()

                            minGain = maxValue and 7
                            maxGain = (maxValue shr 3) and 7
                        }
                        ((flag.toInt() and 1) != 0) -> { // bit zero (least significant)
                            minGain = 3
                            maxGain = 3
                        }
                        else -> {
                            minGain = 0
                            maxGain = 0
                        }
                    }
                }

                // obscured messages carry check bytes taken from MD5 digests of the device details
                if (obscure && messageVersion >= 5) {
                    macAdder = 4
                    // The MD5 of this string is compared with four check bytes at digest positions
                    // 0, 5, 11 and 15. Each mismatch overwrites status, so the last failing
                    // position decides it: failures at 0 and 11 leave 102.
                    val a = String.format("%02X%02X%02X%02X%02X%02X%02X%02X %012d %03d %03d %03d",
                        deviceInfo.boardId[0],
                        deviceInfo.boardId[1],
                        deviceInfo.boardId[2],
                        deviceInfo.boardId[3],
                        deviceInfo.boardId[4],
                        deviceInfo.boardId[5],
                        deviceInfo.boardId[6],
                        deviceInfo.boardId[7],
                        deviceOffset + 173,
                        deviceInfo.firmwareVersion + 25,
                        deviceInfo.boardType + 13,
                        messageVersion + 71,
                    )

                    var md = MessageDigest.getInstance("MD5")
                    var digest = md.digest(a.toByteArray())

                    var exRash: Int

                    exRash = buffer.readUnsignedByte()
                    if (exRash != (digest[0].toInt() and 0xFF)) {
                        deviceInfo.status = 100
                    }

                    exRash = buffer.readUnsignedByte()
                    if (exRash != (digest[5].toInt() and 0xFF)) {
                        deviceInfo.status = 101
                    }

                    exRash = buffer.readUnsignedByte()
                    if (exRash != (digest[11].toInt() and 0xFF)) {
                        deviceInfo.status = 102
                    }

                    exRash = buffer.readUnsignedByte()
                    if (exRash != (digest[15].toInt() and 0xFF)) {
                        deviceInfo.status = 103
                    }

                    bodyCap -= macAdder

                    // Version 6 and later look up a base value by board type, firmware type and
                    // firmware version, reducing values above 55 by 55. With no table entry the
                    // status becomes 900 and the six check bytes are skipped unread. Otherwise a
                    // second digest is compared with those bytes, and any mismatch sets 901.
                    if (messageVersion >= 6) {
                        var firmwareBase = firmwareTable[FirmwareVariant(deviceInfo.boardType)]?.get(FirmwareSdkBuildType(deviceInfo.deviceType))?.get(deviceInfo.firmwareVersion)

                        if (firmwareBase != null) {
                            if (firmwareBase > 55) {
                                firmwareBase -= 55
                            }
                        }
                        if (firmwareBase == null) {
                            deviceInfo.status = 900
                            buffer.skip(6)
                        } else {
                            val a = String.format("%02X%02X%02X%02X%02X%02X%02X%02X %02X %02X %02X %010X %010X",
                                deviceInfo.boardId[0],
                                deviceInfo.boardId[1],
                                deviceInfo.boardId[2],
                                deviceInfo.boardId[3],
                                deviceInfo.boardId[4],
                                deviceInfo.boardId[5],
                                deviceInfo.boardId[6],
                                deviceInfo.boardId[7],
                                deviceInfo.boardType + 7,
                                deviceInfo.deviceType + 4,
                                deviceInfo.firmwareVersion + 3,
                                firmwareBase xor 0x11011101L,
                                (deviceOffset + 25) xor 0x10000011)

                            val md = MessageDigest.getInstance("MD5")
                            val digest = md.digest(a.toByteArray())

                            // all six check bytes are always consumed
                            val plusByte1 = buffer.readUnsignedByte()
                            val plusByte2 = buffer.readUnsignedByte()
                            val plusByte3 = buffer.readUnsignedByte()
                            val plusByte4 = buffer.readUnsignedByte()
                            val plusByte5 = buffer.readUnsignedByte()
                            val plusByte6 = buffer.readUnsignedByte()
                            if ((plusByte1 != (digest[2].toInt() and 0xFF)) ||
                                (plusByte2 != (digest[4].toInt() and 0xFF)) ||
                                (plusByte3 != (digest[5].toInt() and 0xFF)) ||
                                (plusByte4 != (digest[6].toInt() and 0xFF)) ||
                                (plusByte5 != (digest[11].toInt() and 0xFF)) ||
                                (plusByte6 != (digest[12].toInt() and 0xFF))
                            ) {
                                deviceInfo.status = 901
                            }
                        }
                        bodyCap -= 6
                    }
                    // Only statuses outside 900..999, meaning the 100-103 results of the first
                    // check, clear the variant data. Statuses 900 and 901 leave it in place.
                    if (deviceInfo.status != 0 && (deviceInfo.status < 900 || deviceInfo.status >= 1000)) {
                        deviceInfo.clearVariantPlus()
                    }
                }

                // Version 7 and later add one byte of extra flags.
                if (messageVersion >= 7) {
                    deviceInfo.extraFlags = buffer.readUnsignedByte()
                    --bodyCap
                }
                // The calibration map is empty when the message had none. The port map is null
                // below version 4.
                buffer.skip(bodyCap)

                (receiver as DeviceSession).syncFrontend(deviceInfo, deviceOffset, portCodeMap, minGain, maxGain, portTypeMap)
            }

            // waveform samples
            (61).toByte() -> {
                // In obscure messages, flags, stream count and sample rate are XOR-masked. A
                // failed require throws IllegalArgumentException, which processIncoming handles
                // like any other failure by resetting state.
                var flags = buffer.readUnsignedByte()
                if (obscure) {
                    flags = flags xor 0xFF
                }

                require(flags >= 0) { "Invalid flags: " + flags }
                // Flag bit 4 selects logic mode, which requires exactly one stream.
                val logicMode = (flags and 16) > 0

                var streamCount = buffer.readUnsignedByte()
                if (obscure) {
                    streamCount = streamCount xor 0x7D
                }

                // Only the low nibble counts, and it must be 1..14, so it fits channelBuffers and
                // streamActive.
                streamCount = streamCount and 0x0F
                require(!(streamCount < 1 || streamCount > 14)) { "invalid number of stream IDs: " + streamCount }
                require(!(logicMode && streamCount != 1)) { "invalid number of stream IDs for logic mode: " + streamCount }
                streamIds.clear()
                streamFlags.clear()
                for (i in 0 until streamCount) {
                    // Each stream byte packs the id in bits 0-2, the flags in bits 4-6 and
                    // inversion in bit 7. For example, 0x93 gives id 3, flags 1, inverted.
                    val streamInfo = (buffer.readByte().toInt() and 255).toShort()
                    streamIds.add(streamInfo.toInt() and 7)
                    streamFlags.add(streamInfo.toInt() shr 4 and 7)
                    streamActive[i] = streamInfo.toInt() shr 7 and 1
                }
                var sampleRate = buffer.readLong()
                if (obscure) {
                    sampleRate = (sampleRate xor 0xfd751a9bL) - 10234567
                }
                require(!(sampleRate <= 0 || sampleRate > 1000000000)) { "Invalid sample rate: " + sampleRate }
                // The period is 1e12 divided by the rate, so 1 MHz gives 1,000,000 and the upper
                // limit of 1e9 gives 1000.
                val samplePeriod = 1000000000000L / sampleRate
                require(samplePeriod > 0) { "Invalid sample period: " + samplePeriod }
                sampleSettings.samplePeriod = samplePeriod

                val triggerRegionPos = buffer.readInt()
                // The number of sample bytes this message should carry after the stream bytes and
                // the fixed fields.
                val fullSize = expectedSize - (streamCount + 16)

                if (fullSize > buffer.size) {
                    return true
                }

                // whole samples only, one byte per stream each
                val streamCount2 = fullSize - (fullSize % streamIds.size)
                if (streamCount2 != 0) {
                    val activeStreams = streamCount2 / streamIds.size

                    // process and pass flags beforehand
                    sampleSettings.isNewRecord = ((flags and 1) > 0)
                    sampleSettings.isEndOfRecord = ((flags and 2) > 0)
                    sampleSettings.isSingleShot = ((flags and 8) > 0)
                    sampleSettings.isLogicMode = logicMode
                    sampleSettings.isContinuousMode = ((flags and 4) > 0)

                    // Trigger positions below -2 collapse to -1; -2, -1 and non-negative values
                    // pass through unchanged.
                    val triggerIndex = (if (triggerRegionPos < -2) -1 else triggerRegionPos)
                    sampleSettings.triggerIndex = triggerIndex


                    // records spread over several messages keep accumulating samples
                    val streamMode = !sampleSettings.isContinuousMode && !sampleSettings.isSingleShot
                    if (sampleSettings.isNewRecord || !streamMode) {
                        sampleIndex = 0
                    }

                    val applyNow = !streamMode || sampleSettings.isEndOfRecord

                    if (streamMode && applyNow) {
                        sampleSettings.isNewRecord = true
                    }

                    // Total samples in the record after this message; for example, 200 already
                    // held plus 50 new gives 250. Shorter buffers are replaced by new arrays of
                    // this length.
                    val len1 = sampleIndex + activeStreams

                    if (!logicMode) {
                        val streamLast = streamIds.lastIndex
                        var dataIndex3 = 0
                        // Sample bytes are interleaved in streamIds order. They are read relative
                        // to the buffer start, and the buffer is advanced only after the loop. An
                        // inverted stream stores the complement, so 0x10 is stored as 239.
                        while (dataIndex3 < streamCount2) {
                            var streamIndexLast = 0
                            for (streamLocal in 0..streamLast) {
                                if (channelBuffers[streamIndexLast].size < len1) {
                                    val newBuff = ShortArray(len1)
                                    channelBuffers[streamIndexLast] = newBuff
                                }
                                val channelBufferLocal = channelBuffers[streamIndexLast]
                                if (streamActive[streamIndexLast] != 0) {
                                    val byte2 = buffer.byteAt(dataIndex3)
                                    channelBufferLocal[sampleIndex] = (byte2.toInt().inv() and 255).toShort()
                                } else {
                                    val byte2 = buffer.byteAt(dataIndex3).toInt()
                                    byte2.and(255).toShort().also { channelBufferLocal[sampleIndex] = it }
                                }
                                dataIndex3++
                                streamIndexLast++
                            }
                            sampleIndex++
                        }
                        if (applyNow) {
                            (receiver as DeviceSession).applyChannelParams(streamIds, streamFlags, channelBuffers, len1, sampleSettings)
                        }
                    } else {
                        // logic mode: each sample byte holds one bit per enabled channel
                        val strategy2 = InputController.uiPoster.getCalibration(scoppyCtx).getActiveMode()
                        val baseIndices = (InputController.uiPoster.getCalibration(scoppyCtx).getEnabledBRanges(strategy2.index) as ArrayList<Channel>).toTypedArray()
                        val baseAmpl = strategy2.getResolution()
                        channelCodes.clear()
                        channelValues.clear()
                        for (calibIndex in 0 until baseIndices.size) {
                            val core = baseIndices.elementAt(calibIndex)
                            if (channelBuffers[calibIndex].size < len1)
                                channelBuffers[calibIndex] = ShortArray(len1)
                            channelCodes.add(core.channelIndex)
                            channelValues.add(0)
                        }

                        for (dataIndex4 in 0 until streamCount2) {
                            val code = buffer.byteAt(dataIndex4)
                            for (streamIndexUpper in baseIndices.indices) {
                                val upperIndex = baseIndices.elementAt(streamIndexUpper).channelIndex - 6
                                val triggerPos = (1 shl upperIndex).and(code.toInt()) > 0
                                channelBuffers[streamIndexUpper][sampleIndex] =
                                    if (triggerPos) baseAmpl else 0
                            }
                            sampleIndex++
                        }
                        if (applyNow) {
                            (receiver as DeviceSession).applyChannelParams(
                                channelCodes,
                                channelValues,
                                channelBuffers,
                                len1,
                                sampleSettings
                            )
                        }
                    }
                    // All sample bytes are consumed together because the loops above read at
                    // offsets from the buffer start.
                    buffer.skip(streamCount2)
                }
            }

            // device profile
            (62).toByte() -> {
                // The three leading bytes are read and discarded. decode works directly on the
                // backing array from startOffset and returns how many bytes it used, which are
                // then skipped along with any remaining body.
                var bodyCap = bodySize
                buffer.readUnsignedByte()
                bodyCap -= 1
                buffer.readUnsignedByte()
                buffer.readUnsignedByte()

                bodyCap -= 2
                val unity = DeviceProfile()
                val newHead = unity.decode(2048, buffer.startOffset, buffer.bytes)
                buffer.skip(newHead)
                bodyCap -= newHead

                buffer.skip(bodyCap)
                ScopeController.companion.getScoppy(scoppyCtx).setWaveform(unity)
            }

            // parameter response
            (63).toByte() -> {
                // A transaction id and an entry count are followed by up to that many ints, read
                // only while at least 4 bytes remain.
                var bodyCap = bodySize
                val transactionId = buffer.readShort()

                var respEntries = buffer.readShort()
                bodyCap -= 2
                bodyCap -= 2
                params.clear()
                while (respEntries-- > 0 && buffer.size >= 4) {
                    params.add(buffer.readInt())
                    bodyCap -= 4
                }
                buffer.skip(bodyCap)
                var isTransactionZero = true
                if (transactionId.toInt() != 0) {
                    isTransactionZero = false
                }
                // Only transaction 0 with at least one value changes the mode: 0, 10, 20, 30 and
                // 40 map to modes 1-5, and any other value maps to 1, so 25 gives mode 1.
                if (isTransactionZero && params.isNotEmpty()) {
                    val value = params[0]
                    var newMode = 2
                    when (value) {
                        0 -> {
                            newMode = 1
                        }
                        10 -> {
                            newMode = 2
                        }
                        20 -> {
                            newMode = 3
                        }
                        30 -> {
                            newMode = 4
                        }
                        40 -> {
                            newMode = 5
                        }
                        else -> {
                            newMode = 1
                        }
                    }
                    (receiver as DeviceSession).setMode(newMode)
                }
            }
            else -> { // skip
                buffer.skip(bodySize)
            }

        }

        // After a body, the buffer must be empty or start with the next 0xFF. Anything else
        // throws, and processIncoming then resets the state and the buffer.
        if (buffer.size > 0 && buffer.byteAt(0) != (-1).toByte()) {
            val bytesLeft = buffer.size
            if (bytesLeft > 0) {
                val nextByte = buffer.byteAt(0)
                if (nextByte != (-1).toByte()) {
                    throw Exception("Unexpected extra data in message: " + "MessageType(value=" + messageType + ")" + ": nextByte=" + buffer.byteAt(0))
                }
            }
        }

        // Returns the header fields to their sentinels so the next call starts on a new message.
        // Returning false means a message was fully handled.
        this.startFound = false
        this.syncRetries = 0
        this.expectedSize = -1

        this.messageType = -1
        this.typeConfirmation = -1
        this.messageVersion = -1

        return false
    }

    /**
     * Can be set from outside the parser. It is honoured at the start of the next processIncoming
     * call, which drops buffered bytes and any partial header.
     */
    var resetPending = false


    /** Processes a set of data received from the given byte array. */
    fun processIncoming(bytes: ByteArray, offset: Int, length: Int): Boolean {
        val buffer = this.buffer
        try {
            if (resetPending) {
                this.startFound = false
                this.syncRetries = 0
                this.expectedSize = -1

                this.messageType = -1
                this.typeConfirmation = -1
                this.messageVersion = -1

                buffer.startOffset = 0
                buffer.size = 0

                resetPending = false
            }

            // The backing store holds 64000 bytes counted from startOffset. When incoming data
            // does not fit, only the part that fits is written and the rest is dropped.
            val freeSpace = 64000 - (buffer.startOffset + buffer.size)

            if (freeSpace < length) {
                buffer.write(bytes, offset, freeSpace)
            } else {
                buffer.write(bytes, offset, length)
            }

            // Parses messages until one needs more data or the buffer is empty. After 1500
            // messages in one batch it throws instead.
            var more = parseMessage()
            var loopLimit = 1500
            while (!more && buffer.size > 0) {
                if (loopLimit-- <= 0)
                    break
                more = parseMessage()
            }
            if (loopLimit <= 0) throw Exception("loopy")

            buffer.compact()
            return more
        } catch (ex: Exception) {
            // An index error is wrapped in an Error, which is not an Exception, so it passes any
            // handler that catches Exception and leaves the parser state as it is. Every other
            // exception resets the state and buffer, then is rethrown.
            if (ex is ArrayIndexOutOfBoundsException) {
                val err = Error(ex)
                throw err
            } else {
                this.startFound = false
                this.syncRetries = 0
                this.expectedSize = -1

                this.messageType = (-1).toByte()
                this.typeConfirmation = (-1).toByte()
                this.messageVersion = -1

                buffer.startOffset = 0
                buffer.size = 0

                throw ex // rethrow
            }
        }
    }

    /**
     * Set from each device info message and read again by later device info parsing and check
     * strings.
     */
    private var deviceOffset = ZERO

    /**
     * Nested lookup by board variant, SDK build type and firmware version. A missing combination
     * gives status 900 in device info parsing.
     */
    private val firmwareTable = mapOf(
        FirmwareVariant(11) to mapOf(
            FirmwareSdkBuildType(2) to mapOf(
                16 to 1924506951L
            ),
        ),
    )

    /**
     * Reused for the values of each parameter response and cleared before each one.
     */
    private val params = ArrayList<Int>()
}
