/*
 * Mutable marker with a fixed index and visibility flag, an offset that starts at -1, and
 * zero-sized bounds; the sheets change its offset.
 */
package app.sheet;

import android.graphics.RectF;

public final class Slot {
    public final int index;
    public final boolean visible;
    public float offset;
    public boolean selected;
    public final RectF bounds;

    public Slot(int index, boolean visible) {
        super();
        this.index = index;
        this.visible = visible;
        this.offset = -1.0f;
        bounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
    }
}
