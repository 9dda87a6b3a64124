/*
 * Holds a device's configuration values and serializes parts of it into byte buffers. The
 * constructor hands ITEM_TYPES to ConfigCodec. Each synchronized setter stores its value and, only
 * when the value changed, adds that field's item id to the inherited pendingItemIds. addType
 * queues ids for slots 0 to 3 in the same way. The static helpers each write or read a single
 * value, and writeRecords and readRecords share one byte layout for the spans of a SpanState, so a
 * change to one must be matched in the other.
 */
package app.config.protocol;

import static app.config.protocol.ConfigItemType.CONFIG_ITEM_TYPE_CUSTOM;
import static app.config.protocol.ConfigItemType.CONFIG_ITEM_TYPE_NONE;
import static app.config.protocol.ConfigItemType.CONFIG_ITEM_TYPE_STRING;
import static app.config.protocol.ConfigItemType.CONFIG_ITEM_TYPE_UINT32;
import static app.config.protocol.ConfigItemType.CONFIG_ITEM_TYPE_UINT8;


import app.spans.SpanSlot;

import app.text.SpanState;

import app.util.ByteUtil;

import app.collections2.CollectionsKt;

import app.util.Check;

import java.nio.charset.StandardCharsets;

public final class DeviceProfile extends ConfigCodec {

    /**
     * Position in the array equals the item id, and each type matches the field whose setter
     * queues that id: UINT32 for the Long timestamp (4), UINT8 for the Integer fields (3, 5, 8,
     * 11), STRING for the String ones. No setter here queues ids 0, 2 or 16.
     */
    public static final ConfigItem[] ITEM_TYPES = {
            new ConfigItem(0, CONFIG_ITEM_TYPE_NONE),
            new ConfigItem(1, CONFIG_ITEM_TYPE_STRING),
            new ConfigItem(2, CONFIG_ITEM_TYPE_STRING),
            new ConfigItem(3, CONFIG_ITEM_TYPE_UINT8),
            new ConfigItem(4, CONFIG_ITEM_TYPE_UINT32),
            new ConfigItem(5, CONFIG_ITEM_TYPE_UINT8),
            new ConfigItem(6, CONFIG_ITEM_TYPE_STRING),
            new ConfigItem(7, CONFIG_ITEM_TYPE_STRING),
            new ConfigItem(8, CONFIG_ITEM_TYPE_UINT8),
            new ConfigItem(9, CONFIG_ITEM_TYPE_STRING),
            new ConfigItem(10, CONFIG_ITEM_TYPE_STRING),
            new ConfigItem(11, CONFIG_ITEM_TYPE_UINT8),
            new ConfigItem(12, CONFIG_ITEM_TYPE_CUSTOM),
            new ConfigItem(13, CONFIG_ITEM_TYPE_CUSTOM),
            new ConfigItem(14, CONFIG_ITEM_TYPE_CUSTOM),
            new ConfigItem(15, CONFIG_ITEM_TYPE_CUSTOM),
            new ConfigItem(16, CONFIG_ITEM_TYPE_CUSTOM),
    };

    public final ConfigItemStore lock = new ConfigItemStore();
    public final SpanState[] slots = new SpanState[]{new SpanState(0), new SpanState(0)};

    /**
     * Item ids queued by the setters below are label 1, priority 3, timestamp 4, count 5, host 6,
     * address 7, port 8, token 9, region 10 and level 11; summary has no setter here.
     */
    public String label;
    public String address;
    public String host;
    public String token;
    public String region;
    public String summary;
    public Integer port;
    public Integer level;
    public Integer count;
    public Integer priority;
    public Long timestamp;

    public DeviceProfile() {
        super(ITEM_TYPES);
    }

    /**
     * Decodes the bytes from offset to offset + length as UTF-8; for offset 5 and length 3 the
     * range passed is 5 to 8.
     */
    public static String decodeUtf8(byte[] bytes, int offset, int length) {
        return new String(CollectionsKt.copyOfRange2(bytes, offset, length + offset), StandardCharsets.UTF_8);
    }

    /**
     * The layout written from offset is one header byte, two reserved uint32 zeros, one count
     * byte, then a 15-byte record per non-empty span. The dirty flag is read under the record's
     * monitor, the same one readRecords holds when it sets the flag. The return value is the
     * number of bytes used, 10 plus 15 per record, so 3 active spans give 55.
     */
    public static int writeRecords(SpanState record, byte[] out, int offset) {
        boolean dirty;
        synchronized (record) {
            dirty = record.dirty;
        }
        // Header byte: bit 0 is the dirty flag, bits 1-3 hold the span count.
        ByteUtil.writeUint8(out, (dirty ? 1 : 0) | record.spanCount << 1 & 0xe, offset);
        int position = offset + 1;
        ByteUtil.writeUint32(out, 0L, position);
        position += 4;
        ByteUtil.writeUint32(out, 0L, position);
        position += 4;
        // outFillPos skips one byte at position, which gets the record count once the loop has
        // counted the spans.
        int activeCount = 0;
        int outFillPos = position + 1;

        for (int index = 0; index < ((SpanSlot[]) record.spans).length; index++) {
            SpanSlot span = ((SpanSlot[]) record.spans)[index];
            // A span whose four fields all still hold the maximum values that readRecords resets
            // them to counts as empty, and it is neither written nor counted.
            boolean isEmpty = span.endMs == Integer.MAX_VALUE &&
                    span.startMs == Integer.MAX_VALUE &&
                    span.estMs == Short.MAX_VALUE &&
                    span.realMs == Short.MAX_VALUE;
            if (isEmpty) continue;

            activeCount++;

            SpanSlot span1 = ((SpanSlot[]) record.spans)[index];
            // Each record holds the slot index (low 4 bits), startMs, endMs, realMs, estMs and two
            // zero bytes, a fixed 15-byte stride that readRecords steps by.
            ByteUtil.writeUint8(out, (byte) (index & 15), outFillPos++);
            ByteUtil.writeInt32(out, span1.getStartMs(), outFillPos);
            outFillPos += 4;
            ByteUtil.writeInt32(out, span1.getEndMs(), outFillPos);
            outFillPos += 4;
            ByteUtil.writeUint16(out, (short) span1.getRealMs(), outFillPos);
            outFillPos += 2;
            ByteUtil.writeUint16(out, (short) span1.getEstMs(), outFillPos);
            outFillPos += 2;
            ByteUtil.writeUint16(out, (short) 0, outFillPos);
            outFillPos += 2;
        }

        // The number of written records goes into the byte reserved before them.
        out[position] = (byte) activeCount;
        return outFillPos - offset;
    }

    /**
     * Returns -1 for null, and 0 without writing when value has more chars than maxLength;
     * otherwise it copies the UTF-8 bytes and returns their count. The limit counts chars, not
     * bytes, so a one-char "é" passes maxLength 1 yet returns 2.
     */
    public static int writeString(int type, int maxLength, String value, byte[] out) {
        int writeLength;
        if (value == null) {
            return -1;
        }
        if (value.length() > maxLength) {
            writeLength = 0;
        } else {
            byte[] src = value.getBytes(StandardCharsets.UTF_8);
            writeLength = src.length;
            CollectionsKt.copyBytesIntoDefaults(src, out, type, 0, 0, 12);
        }
        return writeLength;
    }

    /**
     * Returns -1 for null; otherwise it stores value masked by value2 at index type and returns 1,
     * the number of bytes written. For example, 300 with mask 0xff stores 44, and with mask 0x0f
     * it stores 12.
     */
    public static int writeUint8(Integer value, byte[] out, int type, int value2) {
        if (value == null) {
            return -1;
        }
        int masked = value.intValue() & value2;
        out[type] = (byte) (masked & 0xff);
        return 1;
    }

    /**
     * Reverses writeRecords. Every slot is first reset to the empty sentinels, so slots absent
     * from the buffer read as empty. The header then sets dirty and spanCount (bits 1 to 3, range
     * 0 to 7). The count byte at offset + 9 gives how many records follow, and records start at
     * offset + 10.
     */
    public static void readRecords(SpanState state, byte[] out, int offset, int length) {
        state.dirty = false;

        for (SpanSlot spanSlot : (SpanSlot[]) state.spans) {
            spanSlot.endMs = Integer.MAX_VALUE;
            spanSlot.startMs = Integer.MAX_VALUE;
            spanSlot.estMs = Short.MAX_VALUE;
            spanSlot.realMs = Short.MAX_VALUE;
        }

        int operator = out[offset] & 255;
        int headerEnd = offset + 1;

        if ((operator & 1) != 0) {
            synchronized (state) {
                state.dirty = true;
            }
        }

        state.spanCount = (operator >> 1) & 7;
        int countPos = headerEnd + 8;
        int current = out[countPos] & 255;
        int cursor = 0;
        int recordPos = countPos + 1;

        while (true) {
            // current first holds the number of records left, then is reused for the slot index
            // byte; nextRemaining carries the count across that reuse.
            int nextRemaining = current - 1;
            if (current == 0) {
                break;
            }

            // Stop when a full 15-byte record no longer fits.
            int position = (recordPos - offset) + 15;
            // length is measured from offset. With offset 0 and length 40, records at 10 and 25
            // end at 25 and 40 and are read, while one at 40 would end at 55 and stops the loop.
            if (position > length) {
                break;
            }

            current = out[recordPos] & 255;
            cursor = recordPos + 1;

            if (current >= 0 && current < ((SpanSlot[]) state.spans).length) {
                SpanSlot span = ((SpanSlot[]) state.spans)[current];
                span.setStartMs(ByteUtil.readInt32(cursor, out));
                span.setEndMs(ByteUtil.readInt32((cursor += 4), out));
                span.setRealMs(ByteUtil.readInt16((cursor += 4), out));
                span.setEstMs(ByteUtil.readInt16((cursor += 2), out));
                // Steps over estMs and the two padding bytes, which leaves cursor at the start of
                // the next record.
                cursor += 2 + 2;
            } else {
                // The record is still 15 bytes long; skip the rest of it.
                cursor += 14;
            }

            current = nextRemaining;
            recordPos = cursor;
        }
    }

    /**
     * Slots 0 to 3 build ConfigItemId 12 to 15 and queue its value, so slot 2 queues the id built
     * from 14; any other slot queues nothing.
     */
    public void addType(int slot) {
        ConfigItemId legacyId;
        if (slot == 0) {
            legacyId = new ConfigItemId(12);
        } else if (slot == 1) {
            legacyId = new ConfigItemId(13);
        } else if (slot == 2) {
            legacyId = new ConfigItemId(14);
        } else if (slot != 3) {
            legacyId = null;
        } else {
            legacyId = new ConfigItemId(15);
        }

        if (legacyId != null) {
            pendingItemIds.add(legacyId.value);
        }
    }

    public synchronized String getAddress() {
        return address;
    }

    public synchronized String getHost() {
        return host;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized String getRegion() {
        return region;
    }

    public synchronized String getSummary() {
        return summary;
    }

    public synchronized Integer getCount() {
        return count;
    }

    public synchronized Integer getPriority() {
        return priority;
    }

    public synchronized Long getTimestamp() {
        return timestamp;
    }

    /**
     * Setters mark their item pending only when Check.areEqual reports a difference, so a second
     * setLabel call with the same text queues nothing more.
     */
    public synchronized void setLabel(String txt) {
        if (!Check.areEqual(label, txt)) {
            label = txt;
            pendingItemIds.add(1);
        }
    }

    public synchronized void setAddress(String txt) {
        if (!Check.areEqual(address, txt)) {
            address = txt;
            pendingItemIds.add(7);
        }
    }

    public synchronized void setToken(String txt) {
        if (!Check.areEqual(token, txt)) {
            token = txt;
            pendingItemIds.add(9);
        }
    }

    public synchronized void setRegion(String txt) {
        if (!Check.areEqual(region, txt)) {
            region = txt;
            pendingItemIds.add(10);
        }
    }

    public synchronized void setPort(Integer txt) {
        if (!Check.areEqual(port, txt)) {
            port = txt;
            pendingItemIds.add(8);
        }
    }

    public synchronized void setLevel(Integer txt) {
        if (!Check.areEqual(level, txt)) {
            level = txt;
            pendingItemIds.add(11);
        }

    }

    public synchronized void setCount(Integer txt) {
        if (!Check.areEqual(count, txt)) {
            count = txt;
            pendingItemIds.add(5);
        }
    }

    public synchronized void setPriority(Integer txt) {
        if (!Check.areEqual(priority, txt)) {
            priority = txt;
            pendingItemIds.add(3);
        }

    }

    public synchronized void setHost(String txt) {
        if (!Check.areEqual(host, txt)) {
            host = txt;
            pendingItemIds.add(6);
        }
    }

    public synchronized void setTimestamp(Long txt) {
        if (!Check.areEqual(timestamp, txt)) {
            timestamp = txt;
            pendingItemIds.add(4);
        }
    }
}
