/*
 * Deferred task that applies one value to the spectrum settings of the controller held by a
 * ScopeActivity. CentreFrequencyAction posts mode 0 and SpanAction posts mode 1; invoke calls
 * applyScopeSetting, which chooses the setter by mode. Each branch reads the controller and its
 * renderer at run time and does nothing if either is null.
 */
package app.diagnostics;

import androidx.fragment.app.FragmentActivity;
import app.scope.ScopeController;
import app.spectrum.SpectrumSettings;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

public final class ScopeSettingAction extends Lambda implements Function0 {
    public final FragmentActivity activity;

    /**
     * 0 sets the centre, 1 the span, 2 the level, and any other value the per-division scale.
     */
    public final int mode;

    public final float value;

    public ScopeSettingAction(FragmentActivity activity, float value, int mode) {
        super(0);
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case (0):
                applyScopeSetting();
                return Unit.INSTANCE;
            case (1):
                applyScopeSetting();
                return Unit.INSTANCE;
            case (2):
                applyScopeSetting();
                return Unit.INSTANCE;
            default:
                applyScopeSetting();
                return Unit.INSTANCE;
        }
    }

    public final void applyScopeSetting() {
        switch (mode) {
            case (0): {
                // The cast requires a ScopeActivity host; the dialogs that post this action check
                // that with instanceof first.
                ScopeController scoppy = ((ScopeActivity) activity).scoppy;
                if (scoppy != null) {
                    SpectrumSettings spectrum = scoppy.renderer;
                    if (spectrum != null) {
                        spectrum.setCenter(value);
                    }
                }
                return;
            }
            case (1): {
                ScopeController scoppy = ((ScopeActivity) activity).scoppy;
                if (scoppy != null) {
                    SpectrumSettings spectrum = scoppy.renderer;
                    if (spectrum != null) {
                        float span = value;
                        float start;
                        float stop;
                        // Keep the current centre and apply the new span around it
                        synchronized (spectrum) {
                            // Example: min 1000, max 5000 and span 1000 give centre 3000, half
                            // 500, start 2500 and stop 3500.
                            float centre = (spectrum.rangeMax + spectrum.rangeMin) / (float) 2;
                            float half = span / (float) 2;
                            start = centre - half;
                            stop = centre + half;
                        }
                        // Both ends were read under the spectrum's monitor, so the centre comes
                        // from one consistent pair; setRange runs after the lock is released.
                        spectrum.setRange(start, stop);
                    }
                }
                return;
            }
            case (2): {
                ScopeController scoppy = ((ScopeActivity) activity).scoppy;
                if (scoppy != null) {
                    SpectrumSettings spectrum = scoppy.renderer;
                    if (spectrum != null) {
                        spectrum.setLevel(value);
                    }
                }
                return;
            }
            // Covers mode 3 and any other value not matched above.
            default: {
                ScopeController scoppy = ((ScopeActivity) activity).scoppy;
                if (scoppy != null) {
                    SpectrumSettings spectrum = scoppy.renderer;
                    if (spectrum != null) {
                        spectrum.setPerDiv(value);
                    }
                }
                return;
            }
        }
    }
}
