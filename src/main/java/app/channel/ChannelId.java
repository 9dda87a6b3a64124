/*
 * Splits channel ids into disjoint ranges: 0 to 3 analog, 4 and 5 math, 6 to 13 digital. Ids
 * outside 0..13 pass none of the tests. Instances wrap one id and compare and hash by that number
 * alone.
 */
package app.channel;

public final class ChannelId {

    public final int value;

    public ChannelId(int value) {
        this.value = value;
    }

    public static boolean isAnalog(int id) {
        return id >= 0 && id < 4;
    }

    public static boolean isMath(int id) {
        return id >= 4 && id < 6;
    }

    public static boolean isAnalogOrMath(int id) {
        return isAnalog(id) || isMath(id);
    }

    public static boolean isDigital(int id) {
        return id >= 6 && id < 14;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChannelId && this.value == ((ChannelId) o).value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return "ChannelId(value=" + value + ")";
    }

}
