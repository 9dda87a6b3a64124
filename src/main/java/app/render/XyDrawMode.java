package app.render;

/**
 * XY draw modes, in spinner order. DOTS draws every sample as a small square (the default,
 * SpectrumRenderer.drawEnabled = true); LINES joins the samples with a line strip.
 */
public enum XyDrawMode {
    DOTS("Dots"),
    LINES("Lines");

    public final String label;

    XyDrawMode(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
