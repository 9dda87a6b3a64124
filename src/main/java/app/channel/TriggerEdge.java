/*
 * Lists the two trigger edges, each with a numeric code of 0 or 1 and a display label.
 */
package app.channel;

public enum TriggerEdge {

    RISING_EDGE(0, "Rising edge"),
    FALLING_EDGE(1, "Falling edge");
    public final int code;
    public final String label;

    private TriggerEdge(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
