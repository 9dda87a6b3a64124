/*
 * Immutable pair of float limits; the constructor does not check that min is at most max.
 */
package app.channel;

public final class Bounds {

    public final float min;
    public final float max;

    public Bounds(float min, float max) {
        this.min = min;
        this.max = max;
    }
}
