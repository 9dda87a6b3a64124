/*
 * Lists the fixed sample rates, each pairing a numeric code with its display label; the codes are
 * 0, 2, 4 and 5, not consecutive.
 */
package app.device;

public enum SampleRate {
    SR_0_5(0, "500kS/s"),
    SR_1_3(2, "1.3MS/s"),
    SR_2_0(4, "2MS/s"),
    SR_2_5(5, "2.5MS/s");

    public final int code;
    public final String label;

    SampleRate(final int code2, final String label2) {
        this.code = code2;
        this.label = label2;
    }
}
