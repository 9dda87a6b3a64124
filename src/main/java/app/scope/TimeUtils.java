package app.scope;

import app.data.ScoppyHelper;
import app.util.Formats;

/**
 * DEFAULT_MODE is always 0.
 */
public abstract class TimeUtils {
    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
        new ScoppyHelper(25, 0);
    }

    /**
     * Picks the largest unit below which |j| stays under 1000. The bounds are exclusive, so 1000
     * already moves up one unit.
     */
    public static final String formatTime(long j) {
        String str;
        long j2;
        if (j < 1000 && j > -1000) {
            j2 = 1;
            str = "ps";
        } else if (j < 1000000 && j > -1000000) {
            j2 = 1000;
            str = "ns";
        } else if (j < 1000000000 && j > -1000000000) {
            j2 = 1000000;
            str = "us";
        } else if (j < 1000000000000L && j > -1000000000000L) {
            j2 = 1000000000;
            str = "ms";
        } else {
            j2 = 1000000000000L;
            str = "s";
        }
        // Exact multiples print as integers, others use DECIMAL. For example, 2000 gives "2ns" and
        // 1500 gives 1.5 with "ns".
        String sb = j % j2 == 0 ? new StringBuilder().append(j / j2).toString() : new StringBuilder().append(Formats.DECIMAL.format((double) j / j2)).toString();
        return sb + str;
    }

    /**
     * Zero returns 1 to avoid dividing by zero. Example: j = 1000 gives 10^12, which formatTime
     * prints as "1s". Negative j gives a negative result.
     */
    public static final long toPeriod(long j) {
        return j == 0 ? 1 : 1000000000000000L / j;
    }
}
