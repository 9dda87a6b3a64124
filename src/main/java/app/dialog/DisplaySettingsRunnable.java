/*
 * Stores the values accepted by the display settings dialog when run: the trace line width and a
 * fresh snapshot on the ScopeController, several render and acquisition flags, the grid width and
 * the keep-screen-on state. It then writes all of them to the SettingsStore preferences.
 * SettingsClickListener builds it only after both widths have parsed and passed the 1 to 5 check,
 * so the two Float fields are non-null when unboxed here.
 */
package app.dialog;

import app.channel.AcquisitionFlags;
import app.channel.RenderFlags;
import kotlin.Unit;
import app.device.SharedHelper;
import kotlin.jvm.functions.Function0;
import app.scope.ScopeController;
import app.scope.Settings;
import app.scope.SettingsStore;
import app.task.LambdaBase;

public final class DisplaySettingsRunnable extends LambdaBase implements Function0 {
    public final ScopeController scoppy;
    public final Float traceLineWidth;
    public final Float gridLineWidth;
    public final boolean keepScreenOn;
    public final boolean sincInterp;

    public DisplaySettingsRunnable(ScopeController scoppy, Float traceLineWidth, Float gridLineWidth, boolean keepScreenOn, boolean sincInterp) {
        super(0);
        this.scoppy = scoppy;
        this.traceLineWidth = traceLineWidth;
        this.gridLineWidth = gridLineWidth;
        this.keepScreenOn = keepScreenOn;
        this.sincInterp = sincInterp;
    }

    @Override
    public final Object invoke() {
        ScopeController scoppy = this.scoppy;
        float traceLineWidth = this.traceLineWidth;
        // Width and snapshot change in one locked step, with the snapshot created after the new
        // width is set.
        synchronized (scoppy) {
            scoppy.traceLineWidth = traceLineWidth;
            scoppy.snapshot = scoppy.createSnapshot();
        }

        RenderFlags.INSTANCE.setGridVisible(true);
        AcquisitionFlags.INSTANCE.setSequenceEnabled(true);
        SharedHelper.instanceSeven.setFeatureO(true);
        RenderFlags.INSTANCE.setWaveVisible(true);
        RenderFlags.INSTANCE.setMarkersVisible(true);

        scoppy.setGridLineWidth(this.gridLineWidth);
        scoppy.setRunning(this.keepScreenOn);
        Settings prefsState = scoppy.host.settings;
        float traceValue = this.traceLineWidth;
        SettingsStore prefs = (SettingsStore) prefsState;
        prefs.prefs.putFloat("tlw", traceValue);
        float gridValue = this.gridLineWidth;
        prefs.prefs.putFloat("glw", gridValue);
        long keepScreenOnValue;
        // Keep-screen-on is saved under "kso" as a long: Long.MAX_VALUE when on, 0 when off.
        if (this.keepScreenOn) {
            keepScreenOnValue = Long.MAX_VALUE;
        } else {
            keepScreenOnValue = 0L;
        }
        prefs.prefs.putLong(keepScreenOnValue, "kso");
        boolean value = this.sincInterp;
        // Writes prefs only when the cached flag is unset or different, and updates the cache so
        // DisplaySettingsDialog reads the new value without going back to prefs.
        if (prefs.flag == null || value != prefs.flag) {
            prefs.flag = value;
            prefs.prefs.putBoolean("sincinterp", value);
        }

        return Unit.INSTANCE;
    }
}
