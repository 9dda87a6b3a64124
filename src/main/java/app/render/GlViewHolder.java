/*
 * Wraps one surface view reference, set once at construction.
 */
package app.render;

/**
 * Holds a {@link BaseGlSurfaceView}.
 */
public final class GlViewHolder {
    public final BaseGlSurfaceView view;

    public GlViewHolder(BaseGlSurfaceView view) {
        this.view = view;
    }
}
