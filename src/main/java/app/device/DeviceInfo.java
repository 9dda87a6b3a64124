/*
 * Holds the identity of a connected scope board: chip id, an 8-byte board id, Wi-Fi MAC and IP
 * values, firmware and board type numbers, and a few flags. The constructor takes Kotlin-style
 * default bits. Single fields are read and written through synchronized accessors. copyTo
 * transfers every instance value into another object. getSummary, getBoardName and the format
 * helpers turn the values into display text. copyTo, getSummary and the format helpers read fields
 * without taking the object's lock.
 */
package app.device;

import app.util.Check;
import app.collections2.CollectionsKt;

import java.util.Arrays;

public final class DeviceInfo {
    public static volatile DeviceInfo instance;
    public static final SharedHelper lock = new SharedHelper();
    public long chipId;
    /**
     * Allocated as 8 zero bytes only when defaultsMask bit 2 is set, otherwise null. No parameter
     * supplies it, and formatBoardId reads indices 0 to 7.
     */
    public final byte[] boardId;
    public int deviceType;
    public int firmwareVersion;
    public int revision;
    /**
     * Six entries when mask bit 0x20 is set, otherwise null. getSummary prints them as hex pairs.
     */
    public final short[] macAddress;
    /**
     * Four entries when mask bit 0x40 is set, otherwise null. The entries are stored in reverse of
     * print order, so index 3 is printed first.
     */
    public final short[] ipAddress;
    public int boardType;
    public int extraFlags;
    public boolean variantPlus;
    public boolean ready;
    public int status;

    // a set bit in defaultsMask selects the default for the matching value
    public DeviceInfo(long chipId, int deviceType, int firmwareVersion, int revision, int boardType, int extraFlags, boolean variantPlus, boolean ready, int defaultsMask) {
        // The bits follow parameter order: 1 chipId, 2 boardId, 4 deviceType, 8 firmwareVersion,
        // 0x10 revision, 0x20 mac, 0x40 ip, 0x80 boardType, 0x100 extraFlags, 0x200 variantPlus,
        // 0x400 ready. For example, mask 0x62 allocates all three arrays and keeps every passed
        // value.
        byte[] newBoardId = (defaultsMask & 2) != 0 ? new byte[8] : null;
        short[] newMacAddress = (defaultsMask & 0x20) != 0 ? new short[6] : null;
        short[] newIpAddress = (defaultsMask & 0x40) != 0 ? new short[4] : null;

        if((defaultsMask & 1) != 0) {
            chipId = 0L;
        }

        if((defaultsMask & 4) != 0) {
            deviceType = 0;
        }

        if((defaultsMask & 8) != 0) {
            firmwareVersion = 0;
        }

        if((defaultsMask & 0x10) != 0) {
            revision = 0;
        }

        if((defaultsMask & 0x80) != 0) {
            boardType = 0;
        }

        if((defaultsMask & 0x100) != 0) {
            extraFlags = 0;
        }

        if((defaultsMask & 0x200) != 0) {
            variantPlus = false;
        }

        if((defaultsMask & 0x400) != 0) {
            ready = false;
        }

        this.chipId = chipId;
        this.boardId = newBoardId;
        this.deviceType = deviceType;
        this.firmwareVersion = firmwareVersion;
        this.revision = revision;
        this.macAddress = newMacAddress;
        this.ipAddress = newIpAddress;
        this.boardType = boardType;
        this.extraFlags = extraFlags;
        this.variantPlus = variantPlus;
        this.ready = ready;
        // status has no parameter and always starts at 0.
        this.status = 0;
    }

    /**
     * The array fields are final, so their contents are copied into the target's existing arrays.
     * Both objects must hold all three arrays, and each target array must be at least as long as
     * this object's.
     */
    public final void copyTo(DeviceInfo target) {
        target.chipId = this.chipId;
        byte[] id = this.boardId;
        CollectionsKt.copyBytesInto(0, 0, id.length, id, target.boardId);
        target.deviceType = this.deviceType;
        target.firmwareVersion = this.firmwareVersion;
        target.revision = this.revision;
        short[] mac = this.macAddress;
        CollectionsKt.copyShortsInto(mac, target.macAddress, 0, 0, mac.length);
        short[] ip = this.ipAddress;
        CollectionsKt.copyShortsInto(ip, target.ipAddress, 0, 0, ip.length);
        target.boardType = this.boardType;
        target.extraFlags = this.extraFlags;
        target.variantPlus = this.variantPlus;
        target.ready = this.ready;
        target.status = this.status;
    }

    /**
     * The hardware line appears only for a non-zero boardType, and the Wi-Fi block only for
     * deviceType 3. For example, boardType 0 with deviceType 2 yields four lines: firmware name
     * scoppy-pico, version, chip id and the dashed board id.
     */
    public final String getSummary() {
        String hardware;
        if(this.boardType != 0) {
            StringBuilder hardwareLine = new StringBuilder();
            hardwareLine.append("Hardware: ");
            hardwareLine.append(this.getBoardName());
            hardwareLine.append("\n");
            hardware = hardwareLine.toString();
        }
        else {
            hardware = "";
        }

        StringBuilder summary = new StringBuilder();
        summary.append(hardware);
        summary.append("Firmware: ");
        summary.append(this.getFirmwareName());
        summary.append("\nFirmware Version: ");
        summary.append(this.firmwareVersion);
        summary.append("\nChip ID: ");
        summary.append(this.formatChipId());
        summary.append("\nBoard ID: ");
        summary.append(this.formatBoardId(false));
        summary.append("\n");
        String result = summary.toString();

        if(this.deviceType == 3) {
            // %02X prints each short as at least two uppercase hex digits; for example, 10 prints
            // as 0A.
            Object[] macParts = new Object[6];
            short[] mac = this.macAddress;
            macParts[0] = Short.valueOf(mac[0]);
            macParts[1] = Short.valueOf(mac[1]);
            macParts[2] = Short.valueOf(mac[2]);
            macParts[3] = Short.valueOf(mac[3]);
            macParts[4] = Short.valueOf(mac[4]);
            macParts[5] = Short.valueOf(mac[5]);
            String macText = String.format("%02X:%02X:%02X:%02X:%02X:%02X", Arrays.copyOf(macParts, 6));
            Check.requireExpressionValue(macText, "format(format, *args)");
            Object[] ipParts = new Object[4];
            short[] ip = this.ipAddress;
            // The IP is printed in reverse index order: ip = {1, 0, 168, 192} prints 192.168.0.1.
            ipParts[0] = Short.valueOf(ip[3]);
            ipParts[1] = Short.valueOf(ip[2]);
            ipParts[2] = Short.valueOf(ip[1]);
            ipParts[3] = Short.valueOf(ip[0]);
            String ipText = String.format("%d.%d.%d.%d", Arrays.copyOf(ipParts, 4));
            Check.requireExpressionValue(ipText, "format(format, *args)");
            StringBuilder wireless = new StringBuilder();
            wireless.append(result);
            // The extra newline leaves a blank line between the board lines and the Wi-Fi lines.
            wireless.append("\n");
            wireless.append("\nWi-Fi MAC Addr: ");
            wireless.append(macText);
            wireless.append("\nWi-Fi IP Addr: ");
            wireless.append(ipText);
            wireless.append("\n");
            result = wireless.toString();
        }

        return result;
    }

    /**
     * Splits chipId into three bit fields printed in decimal: bits 0-11, bits 12-27 and bits
     * 28-31, with higher bits ignored. For example, 0x12345678 gives "1656 9029 1".
     */
    public final String formatChipId() {
        long id = this.chipId;
        StringBuilder text = new StringBuilder();
        text.append(id & 0xfffL);
        text.append(" ");
        text.append(id >> 12 & 0xffffL);
        text.append(" ");
        text.append(id >> 28 & 0xfL);
        return text.toString();
    }

    public final String getFirmwareName() {
        int type = this.deviceType;
        // Any type other than 1 to 3 gives Unknown, including the default 0.
        String name = type == 1 ? "Scoppy Demo" : type == 2 ? "scoppy-pico" : type == 3 ? "scoppy-pico-wireless" : "Unknown";
        return name;
    }

    public final synchronized int getRevision() {
        return this.revision;
    }

    public final synchronized int getDeviceType() {
        return this.deviceType;
    }

    public final synchronized int getBoardType() {
        return this.boardType;
    }

    public final synchronized int getFirmwareVersion() {
        return this.firmwareVersion;
    }

    public final synchronized long getChipId() {
        return this.chipId;
    }

    public final synchronized int getExtraFlags() {
        return this.extraFlags;
    }

    public final synchronized byte[] getBoardId() {
        return this.boardId;
    }

    /**
     * boardType 10 depends on variantPlus. Type 1 and the fallback add the W naming for deviceType
     * 3. -1 is the demo, and any other value, including 0, names a plain Pico.
     */
    public final String getBoardName() {
        String name;
        if(this.boardType == 10) {
            name = this.variantPlus ? "DSO-500K-P" : "DSO-500K";
        }
        else if(this.boardType == 11) {
            name = "DSO500K-U";
        }
        else if(this.boardType == 12) {
            name = "DSO500K-W";
        }
        else if(this.boardType == 13) {
            name = "DSO20M-U";
        }
        else if(this.boardType == 14) {
            name = "DSO20M-W";
        }
        else if(this.boardType == 1) {
            name = this.deviceType == 3 ? "FSCOPE/DSO-500K (Pico W)" : "FSCOPE/DSO-500K (Pico)";
        }
        else {
            if(this.boardType == -1) {
                name = "DEMO";
            }
            else {
                name = this.deviceType == 3 ? "Pico W" : "Pico";
            }
        }

        return name;
    }

    public final synchronized boolean isVariantPlus() {
        return this.variantPlus;
    }

    public final synchronized short[] getIpAddress() {
        return this.ipAddress;
    }

    public final synchronized short[] getMacAddress() {
        return this.macAddress;
    }

    /**
     * False for boardType 10 and above and for -1. For example, 0 and 1 are supported, while 13 is
     * not.
     */
    public final boolean isSupported() {
        int type = this.boardType;
        boolean supported = true;
        if(type >= 10 || type == -1) {
            supported = false;
        }

        return supported;
    }

    public final synchronized void setRevision(int revision) {
        this.revision = revision;
    }

    public final synchronized void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public final synchronized void setBoardType(int boardType) {
        this.boardType = boardType;
    }

    public final synchronized void setFirmwareVersion(int firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public final synchronized void setExtraFlags(int extraFlags) {
        this.extraFlags = extraFlags;
    }

    /**
     * No setter turns variantPlus on; it becomes true only through the constructor or copyTo.
     */
    public final synchronized void clearVariantPlus() {
        this.variantPlus = false;
    }

    /**
     * compact gives 16 hex digits, otherwise 8 dash-separated pairs. %02X formats a Byte by its
     * own width, so byte -1 prints FF rather than a sign-extended int. boardId must be non-null
     * with at least 8 bytes.
     */
    public final String formatBoardId(boolean compact) {
        byte[] id = this.boardId;
        String formatted;
        if(compact) {
            formatted = String.format("%02X%02X%02X%02X%02X%02X%02X%02X",
                    Arrays.copyOf(new Object[]{Byte.valueOf(id[0]), Byte.valueOf(id[1]), Byte.valueOf(id[2]),
                    Byte.valueOf(id[3]), Byte.valueOf(id[4]), Byte.valueOf(id[5]), Byte.valueOf(id[6]), Byte.valueOf(id[7])},
                    8));
        }
        else {
            formatted = String.format("%02X-%02X-%02X-%02X-%02X-%02X-%02X-%02X",
                    Arrays.copyOf(new Object[]{Byte.valueOf(id[0]), Byte.valueOf(id[1]), Byte.valueOf(id[2]),
                    Byte.valueOf(id[3]), Byte.valueOf(id[4]), Byte.valueOf(id[5]), Byte.valueOf(id[6]), Byte.valueOf(id[7])},
                    8));
        }
        Check.requireExpressionValue(formatted, "format(format, *args)");

        return formatted;
    }
}
