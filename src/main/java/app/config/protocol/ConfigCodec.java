/*
 * Serializes and parses a compact binary message of numbered configuration items held by a
 * DeviceProfile. encode visits ids 1 to 16 in ascending order and writes only those in
 * pendingItemIds, each as an id byte, a length byte and the value, then ends with a 0 byte. decode
 * checks the same header, reads items until that terminator or the declared end, and checks each
 * length against the item's ConfigItemType before passing the value to DeviceProfile. Both methods
 * cast this to DeviceProfile, so only that subclass can use them.
 */
package app.config.protocol;


import app.util.Check;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ConfigCodec {
    /**
     * Indexed by item id. Index 0 is never read, and the array needs an entry at every id that may
     * be encoded or decoded.
     */
    public final ConfigItem[] items;
    /**
     * Ids (as Integer) that encode emits; encode reads the set without removing anything, while
     * decode adds ids 2 and 16 itself.
     */
    public final LinkedHashSet pendingItemIds = new LinkedHashSet();
    public final int protocolVersion = 2;
    public final int minItemId = 1;
    /**
     * minItemId and maxItemId bound the ids encode visits, inclusive; decode ignores ids above
     * maxItemId.
     */
    public final int maxItemId = 16;

    public ConfigCodec(ConfigItem[] alertDialogBuilderArr) {
        this.items = alertDialogBuilderArr;
    }

    /**
     * Writes the message at offset i6 and returns its total length in bytes, header and terminator
     * included. The buffer must have room for every pending item. Example: a single pending id 3
     * whose value takes one byte gives 4 header + 2 item header + 1 value + 1 terminator = 8,
     * stored as bytes 0 and 8 in the length field.
     */
    public final int encode(int i6, byte[] bArr) {
        Check.parameterNotNull(bArr, "msgBuffer");
        // Header: two marker bytes, then the 16-bit total length filled in at the end
        int i7 = i6 + 1;
        bArr[i6] = (byte) 181;
        int i8 = i7 + 1;
        bArr[i7] = (byte) 232;
        int i9 = i8 + 2;
        int i10 = this.minItemId;
        int i11 = this.maxItemId;
        if (i10 <= i11) {
            while (true) {
                if (this.pendingItemIds.contains(Integer.valueOf(i10))) {
                    ConfigItem alertDialogBuilder = this.items[i10];
                    // The value is written two bytes ahead, so the id and length bytes can be
                    // filled in once its size is known.
                    int valueOffset = i9 + 2;
                    DeviceProfile deviceProfile = (DeviceProfile) this;
                    Check.parameterNotNull(alertDialogBuilder, "item");
                    int i12 = alertDialogBuilder.itemId;
                    // Bytes written for the value, or -1 to leave the item out.
                    int writeString;
                    if (i12 == 1) {
                        writeString = DeviceProfile.writeString(valueOffset, 32, deviceProfile.label, bArr);
                    } else if (i12 == 2) {
                        writeString = DeviceProfile.writeString(valueOffset, 10, deviceProfile.summary, bArr);
                    } else if (i12 == 3) {
                        writeString = DeviceProfile.writeUint8(deviceProfile.priority, bArr, valueOffset, 15);
                    } else if (i12 == 4) {
                        // A null timestamp yields -1, so the item is omitted; otherwise the low 32
                        // bits go out big-endian.
                        writeString = -1;
                        Long timestamp = deviceProfile.timestamp;
                        if (timestamp != null) {
                            long longValue = timestamp;
                            bArr[valueOffset + 0] = (byte) (longValue >> 24);
                            bArr[valueOffset + 1] = (byte) (longValue >> 16);
                            bArr[valueOffset + 2] = (byte) (longValue >> 8);
                            bArr[valueOffset + 3] = (byte) longValue;
                            writeString = 4;
                        }
                    } else if (i12 == 5) {
                        writeString = DeviceProfile.writeUint8(deviceProfile.count, bArr, valueOffset, 255);
                    } else if (i12 == 6) {
                        writeString = DeviceProfile.writeString(valueOffset, 32, deviceProfile.host, bArr);
                    } else if (i12 == 7) {
                        writeString = DeviceProfile.writeString(valueOffset, 63, deviceProfile.address, bArr);
                    } else if (i12 == 8) {
                        writeString = DeviceProfile.writeUint8(deviceProfile.port, bArr, valueOffset, 15);
                    } else if (i12 == 9) {
                        writeString = DeviceProfile.writeString(valueOffset, 32, deviceProfile.token, bArr);
                    } else if (i12 == 10) {
                        writeString = DeviceProfile.writeString(valueOffset, 63, deviceProfile.region, bArr);
                    } else if (i12 == 11) {
                        writeString = DeviceProfile.writeUint8(deviceProfile.level, bArr, valueOffset, 15);
                    } else if (i12 == 12) {
                        writeString = DeviceProfile.writeRecords(deviceProfile.slots[0], bArr, valueOffset);
                    } else if (i12 == 13) {
                        writeString = DeviceProfile.writeRecords(deviceProfile.slots[1], bArr, valueOffset);
                    } else if (i12 == 14 || i12 == 15) {
                        writeString = 0;
                    } else if (i12 == 16) {
                        // Entry count, then key/value byte pairs
                        ConcurrentHashMap concurrentHashMap = deviceProfile.lock.items;
                        // The count and each key and value keep only their low 8 bits, and the
                        // value length is 1 + 2 per entry, e.g. 3 entries give 7 bytes. Pair order
                        // follows the map's iteration order.
                        bArr[valueOffset] = (byte) (concurrentHashMap.size() & 255);
                        int entryOffset = valueOffset + 1;
                        for (Map.Entry entry : (Set<Map.Entry>) concurrentHashMap.entrySet()) {
                            bArr[entryOffset] = (byte) (((Number) entry.getKey()).intValue() & 255);
                            entryOffset++;
                            bArr[entryOffset] = (byte) (((Number) entry.getValue()).intValue() & 255);
                            entryOffset++;
                        }
                        writeString = entryOffset - valueOffset;
                    } else {
                        writeString = -1;
                    }
                    // Only a non-negative size advances i9. A skipped item leaves i9 in place, so
                    // the next item reuses those bytes.
                    if (writeString >= 0) {
                        ConfigItemType configItemType = alertDialogBuilder.itemType;
                        if (configItemType != ConfigItemType.CONFIG_ITEM_TYPE_STRING) {
                            int byteLength = configItemType.byteLength;
                        }
                        int i13 = i9 + 1;
                        bArr[i9] = (byte) (i10 & 255);
                        bArr[i13] = (byte) (writeString & 255);
                        i9 = i13 + 1 + writeString;
                    }
                }
                if (i10 == i11) {
                    break;
                }
                i10++;
            }
        }
        // Terminating 0 id byte, counted in the returned length.
        int i14 = i9 + 1;
        bArr[i9] = 0;
        int i15 = i14 - i6;
        short s6 = (short) (i15 & 65535);
        // The total length goes big-endian, high byte first, into the two bytes reserved after the
        // markers.
        bArr[i8 + 0] = (byte) ((s6 >> 8) & 255);
        bArr[i8 + 1] = (byte) (s6 & 255);
        return i15;
    }

    /**
     * Parses a message at offset i7, with i6 bytes available, and returns how many bytes were
     * consumed. It returns 0 when fewer than 4 bytes are available or left in the buffer, when the
     * offset is negative, when either marker is wrong, or when the declared length exceeds the
     * available bytes or the buffer remainder. Items already applied stay applied when a later
     * item stops parsing.
     */
    public final int decode(int i6, int i7, byte[] bArr) {
        Check.parameterNotNull(bArr, "buf");
        if (i6 < 4 || i7 < 0 || bArr.length - i7 < 4) {
            return 0;
        }
        int i8 = i7 + 1;
        int i9 = bArr[i7];
        // Java bytes are signed, so adding 256 to negatives gives the unsigned value that is
        // compared with the marker.
        if ((short) (i9 < 0 ? i9 + 256 : i9) != 181) {
            return 0;
        }
        int i10 = i8 + 1;
        int i11 = bArr[i8];
        if ((short) (i11 < 0 ? i11 + 256 : i11) != 232) {
            return 0;
        }
        // The declared length counts from i7 and includes the header, so the items end at i7 +
        // messageLength.
        int messageLength = (bArr[i10 + 0] & 255) << 8 | (bArr[i10 + 1] & 255) << 0;
        int i13 = i10 + 2;
        if (messageLength > i6 || messageLength > bArr.length - i7) {
            return 0;
        }
        short s11;
        // Each item is an id byte, a length byte and the value; an id of 0 ends the list
        for (; i13 < messageLength + i7; i13 += s11) {
            int i14 = i13 + 1;
            int i15 = bArr[i13];
            if (i15 < 0) {
                i15 += 256;
            }
            short s8 = (short) i15;
            // The terminator is consumed and counted in the result.
            if (s8 == 0) {
                i13 = i14;
                break;
            }
            // An id byte with no length byte after it ends parsing, with the id counted as
            // consumed.
            if (i14 >= messageLength + i7) {
                i13 = i14;
                break;
            }
            i13 = i14 + 1;
            int i16 = bArr[i14];
            if (i16 < 0) {
                i16 += 256;
            }
            s11 = (short) i16;
            // A value running past the declared end stops parsing; the consumed count then covers
            // the id and length bytes but not the value.
            if (s11 > messageLength + i7 - i13) {
                break;
            }
            // Ids above maxItemId or beyond the items array are not applied, but the loop
            // increment still steps over their value bytes.
            if (s8 <= this.maxItemId) {
                ConfigItem[] alertDialogBuilderArr = this.items;
                if (s8 < alertDialogBuilderArr.length) {
                    ConfigItem alertDialogBuilder = alertDialogBuilderArr[s8];
                    ConfigItemType configItemType = alertDialogBuilder.itemType;
                    // Strings may be 0 to 63 bytes. Fixed types must match byteLength exactly, so
                    // a NONE item needs length 0, while CUSTOM, with byteLength -1, accepts any
                    // length. A mismatch stops parsing at the start of the value.
                    if (configItemType == ConfigItemType.CONFIG_ITEM_TYPE_STRING) {
                        if (s11 < 0 || s11 > 63) {
                            break;
                        }
                    } else {
                        int i18 = configItemType.byteLength;
                        if (i18 >= 0 && s11 != i18) {
                            break;
                        }
                    }
                    DeviceProfile deviceProfile = (DeviceProfile) this;
                    // Dispatch goes by the entry's itemId, not by the index it was found at.
                    int i20 = alertDialogBuilder.itemId;
                    if (i20 == 1) {
                        deviceProfile.setLabel(DeviceProfile.decodeUtf8(bArr, i13, s11));
                    } else if (i20 == 2) {
                        String decodeUtf8 = DeviceProfile.decodeUtf8(bArr, i13, s11);
                        // Item 2 is set while holding the profile's monitor and is marked pending
                        // only when the new text differs.
                        synchronized (deviceProfile) {
                            if (!Check.areEqual(deviceProfile.summary, decodeUtf8)) {
                                deviceProfile.summary = decodeUtf8;
                                deviceProfile.pendingItemIds.add(2);
                            }
                        }
                    } else if (i20 == 3) {
                        int i21 = bArr[i13];
                        if (i21 < 0) {
                            i21 += 256;
                        }
                        // Only the low 4 bits are kept, e.g. a byte of 243 becomes 3; ids 8 and 11
                        // do the same.
                        deviceProfile.setPriority((short) i21 & 15);
                    } else if (i20 == 4) {
                        // Rebuilds the four big-endian bytes as a non-negative long from 0 to
                        // 4294967295.
                        long l = (bArr[i13 + 0] & 0xffL) << 24 | 0L;
                        deviceProfile.setTimestamp((bArr[i13 + 1] & 0xffL) << 16 | l | (bArr[i13 + 2] & 0xffL) << 8 | (bArr[i13 + 3] & 0xffL) << 0);
                    } else if (i20 == 5) {
                        int i21 = bArr[i13];
                        if (i21 < 0) {
                            i21 += 256;
                        }
                        // The count keeps the full unsigned range 0 to 255.
                        deviceProfile.setCount((int) (short) i21);
                    } else if (i20 == 6) {
                        deviceProfile.setHost(DeviceProfile.decodeUtf8(bArr, i13, s11));
                    } else if (i20 == 7) {
                        deviceProfile.setAddress(DeviceProfile.decodeUtf8(bArr, i13, s11));
                    } else if (i20 == 8) {
                        int i21 = bArr[i13];
                        if (i21 < 0) {
                            i21 += 256;
                        }
                        deviceProfile.setPort((short) i21 & 15);
                    } else if (i20 == 9) {
                        deviceProfile.setToken(DeviceProfile.decodeUtf8(bArr, i13, s11));
                    } else if (i20 == 10) {
                        deviceProfile.setRegion(DeviceProfile.decodeUtf8(bArr, i13, s11));
                    } else if (i20 == 11) {
                        int i21 = bArr[i13];
                        if (i21 < 0) {
                            i21 += 256;
                        }
                        deviceProfile.setLevel((short) i21 & 15);
                    } else if (i20 == 12) {
                        // Slot 0 serves id 12 and slot 1 serves id 13; that slot index is then
                        // passed to addType.
                        DeviceProfile.readRecords(deviceProfile.slots[0], bArr, i13, s11);
                        deviceProfile.addType(0);
                    } else if (i20 == 13) {
                        DeviceProfile.readRecords(deviceProfile.slots[1], bArr, i13, s11);
                        deviceProfile.addType(1);
                    } else if (i20 == 16) {
                        ConcurrentHashMap concurrentHashMap = deviceProfile.lock.items;
                        // The map is replaced, not merged: it is cleared even when the value holds
                        // no pairs.
                        concurrentHashMap.clear();
                        // The pair count is the count byte capped by the pairs that fit after it.
                        // For example, length 5 with a count of 3 reads min(3, (5 - 1) / 2) = 2
                        // pairs, and length 0 reads none.
                        int i24 = s11 > 0 ? Math.min(bArr[i13] & 255, (s11 - 1) / 2) : 0;
                        int i23 = i13 + 1;
                        for (int i25 = 0; i25 < i24; i25++) {
                            int i27 = bArr[i23] & 255;
                            int i26 = i23 + 1;
                            int i29 = bArr[i26] & 255;
                            i23 = i26 + 1;
                            concurrentHashMap.put(Integer.valueOf(i27), Integer.valueOf(i29));
                        }
                        // Marked pending whenever id 16 is decoded, changed or not.
                        deviceProfile.pendingItemIds.add(16);
                    }
                }
            }
        }
        // Bytes consumed from i7, including the terminator when one was read.
        return i13 - i7;
    }
}
