/*
 * Four shared FlagTextChecks. OFF and ON have no delegate, so matches returns their flag.
 * SYSTEM_OFF and SYSTEM_ON use SharedHelper.instanceFour as detector and fall back to the flag
 * only on results other than 0 or 1.
 */
package app.text;

import app.device.SharedHelper;

public abstract class TextCheckConstants {
    public static final FlagTextCheck OFF;
    public static final FlagTextCheck ON;
    public static final FlagTextCheck SYSTEM_OFF;
    public static final FlagTextCheck SYSTEM_ON;

    static {
        OFF = new FlagTextCheck(null, false);
        ON = new FlagTextCheck(null, true);
        SharedHelper sharedHelper = SharedHelper.instanceFour;
        SYSTEM_OFF = new FlagTextCheck(sharedHelper, false);
        SYSTEM_ON = new FlagTextCheck(sharedHelper, true);
    }
}
