/*
 * Lists network types, each with an integer code, along with a static SparseArray that looks a
 * type up by its code. -1 maps to NONE. The constructor throws its code argument away, so a code
 * can only be reached through typesByCode, and there is no lookup from a constant back to its
 * code.
 */
package net.telrorex;

import android.util.SparseArray;

public enum NetworkType {
    MOBILE(0),
    WIFI(1),
    MOBILE_MMS(2),
    MOBILE_SUPL(3),
    MOBILE_DUN(4),
    MOBILE_HIPRI(5),
    WIMAX(6),
    BLUETOOTH(7),
    DUMMY(8),
    ETHERNET(9),
    MOBILE_FOTA(10),
    MOBILE_IMS(11),
    MOBILE_CBS(12),
    WIFI_P2P(13),
    MOBILE_IA(14),
    MOBILE_EMERGENCY(15),
    PROXY(16),
    VPN(17),
    NONE(-1);
    
    /**
     * Filled once in the static block below. get on a code with no entry, such as 18, returns
     * null. Each key must be kept equal by hand to the number given in that constant's
     * declaration.
     */
    public static final SparseArray<NetworkType> typesByCode = new SparseArray<>();
    static {
        typesByCode.put(0, NetworkType.MOBILE);
        typesByCode.put(1, NetworkType.WIFI);
        typesByCode.put(2, NetworkType.MOBILE_MMS);
        typesByCode.put(3, NetworkType.MOBILE_SUPL);
        typesByCode.put(4, NetworkType.MOBILE_DUN);
        typesByCode.put(5, NetworkType.MOBILE_HIPRI);
        typesByCode.put(6, NetworkType.WIMAX);
        typesByCode.put(7, NetworkType.BLUETOOTH);
        typesByCode.put(8, NetworkType.DUMMY);
        typesByCode.put(9, NetworkType.ETHERNET);
        typesByCode.put(10, NetworkType.MOBILE_FOTA);
        typesByCode.put(11, NetworkType.MOBILE_IMS);
        typesByCode.put(12, NetworkType.MOBILE_CBS);
        typesByCode.put(13, NetworkType.WIFI_P2P);
        typesByCode.put(14, NetworkType.MOBILE_IA);
        typesByCode.put(15, NetworkType.MOBILE_EMERGENCY);
        typesByCode.put(16, NetworkType.PROXY);
        typesByCode.put(17, NetworkType.VPN);
        typesByCode.put(-1, NetworkType.NONE);
    }

    /**
     * The code is not stored in the constant.
     */
    NetworkType(int code) {}
}
