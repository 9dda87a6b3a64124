/*
 * Holds process-wide redraw flags for the grid, wave, markers and cursor, plus a pending refresh,
 * in static fields accessed through synchronized methods on INSTANCE. Callers such as TriggerState
 * set these flags after a setting changes to mark parts of the display for redraw.
 */
package app.channel;

public final class RenderFlags {

    public static boolean gridVisible = true;
    public static boolean waveVisible = true;
    public static boolean markersVisible = true;
    public static boolean cursorVisible = true;
    /**
     * The only flag with no setter; it starts true and clearPending is the only method here that
     * changes it.
     */
    public static boolean refreshPending = true;
    public static final RenderFlags INSTANCE = new RenderFlags();

    public final synchronized boolean isGridVisible() {
        return gridVisible;
    }

    public final synchronized void setGridVisible(boolean visible) {
        gridVisible = visible;
    }

    public final synchronized boolean isWaveVisible() {
        return waveVisible;
    }

    public final synchronized void setWaveVisible(boolean visible) {
        waveVisible = visible;
    }

    public final synchronized boolean isMarkersVisible() {
        return markersVisible;
    }

    public final synchronized void setMarkersVisible(boolean visible) {
        markersVisible = visible;
    }

    public final synchronized boolean isCursorVisible() {
        return cursorVisible;
    }

    public final synchronized void setCursorVisible(boolean visible) {
        cursorVisible = visible;
    }

    public final synchronized boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * True if any one flag is set; because clearPending resets only refreshPending, this stays
     * true while any visibility flag is still true.
     */
    public final synchronized boolean hasPendingUpdates() {
        return gridVisible || waveVisible || markersVisible || cursorVisible || refreshPending;
    }

    public final synchronized void clearPending() {
        refreshPending = false;
    }
}
