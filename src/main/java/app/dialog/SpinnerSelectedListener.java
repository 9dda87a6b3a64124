/*
 * Handles item selection for five unrelated spinners, switching on a kind code set at
 * construction. For each kind, data holds the spinner's backing values and owner holds the screen
 * that reacts: units, connect modes, probe ratios, PWM frequencies or XY channel types. Each
 * branch first checks the position against the data's bounds, then updates visibility, settings or
 * renderer state. Any kind code other than 0 to 3 takes the XY channel branch, so the data and
 * owner must be the types that branch casts to.
 */
package app.dialog;

import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import util.BackgroundExecutor;
import app.billing.AppContextProvider;
import app.channel.ProbeRatio;
import app.channel.RenderFlags;
import app.device.SharedHelper;
import app.render.ChannelType;
import app.render.SpectrumRenderer;
import app.render.XyFragment;
import app.runnables.DelayedRunnable;
import app.scope.ScopeController;
import app.collections2.CollectionsKt;
import app.session.ToastHelper;
import xyz.zenlenex.scoppy.R;

public final class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
    public final int kind;
    public final Object data;
    public final View view;
    public final Object owner;

    public SpinnerSelectedListener(Object obj, View view2, Object obj2, int kind) {
        this.kind = kind;
        this.data = obj;
        this.view = view2;
        this.owner = obj2;
    }

    /**
     * Takes the same fields as the other constructor but with the owner and view arguments
     * swapped.
     */
    public SpinnerSelectedListener(Object obj, androidx.fragment.app.Fragment fragment, View view2, int kind) {
        this.kind = kind;
        this.data = obj;
        this.owner = fragment;
        this.view = view2;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view2, int position, long id) {
        boolean z;
        ProbeRatio probeRatio;
        switch (this.kind) {
            case 0:
                if (position != -1) {
                    Object obj = this.data;
                    // Only an in-range position reaches the return; -1 or an index past the last
                    // unit falls through to the toast.
                    if (position >= 0 && position <= CollectionsKt.lastIndex((UnitSymbol[]) obj)) {
                        z = true;
                    } else {
                        z = false;
                    }
                    if (z) {
                        UnitSymbol unitSymbol = ((UnitSymbol[]) obj)[position];
                        return;
                    }
                }
                MathSettingsFragment.showToast((MathSettingsFragment) this.owner, this.view, "Please select a Unit");
                return;
            case 1:
                View view3 = this.view;
                Object obj2 = this.owner;
                if (position != -1) {
                    Object obj3 = this.data;
                    if (position >= 0 && position <= CollectionsKt.lastIndex((ConnectMode[]) obj3)) {
                        ConnectMode connectMode = ((ConnectMode[]) obj3)[position];
                        NetworkSettingsDialog networkSettingsDialog = (NetworkSettingsDialog) obj2;
                        networkSettingsDialog.getClass();
                        View findViewById = view3.findViewById(R.id.nw_settings_hostname_row);
                        View findViewById2 = view3.findViewById(R.id.nw_settings_servicename_row);
                        View findViewById3 = view3.findViewById(R.id.nw_settings_passcode_row);
                        // All three optional rows are hidden first, so at most one is visible
                        // after a change of mode.
                        findViewById.setVisibility(View.GONE);
                        findViewById2.setVisibility(View.GONE);
                        findViewById3.setVisibility(View.GONE);
                        // Ordinal 1 shows the service-name row, 2 the hostname row and 3 the
                        // passcode row; any other ordinal leaves all three hidden.
                        int ordinal = connectMode.ordinal();
                        if (ordinal != 1) {
                            if (ordinal != 2) {
                                if (ordinal == 3) {
                                    findViewById3.setVisibility(View.VISIBLE);
                                    return;
                                }
                                return;
                            }
                            findViewById.setVisibility(View.VISIBLE);
                            return;
                        }
                        findViewById2.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                NetworkSettingsDialog networkSettingsDialog2 = (NetworkSettingsDialog) obj2;
                networkSettingsDialog2.getClass();
                ToastHelper.show(view3.getContext(), "Please select a connect method");
                return;
            case 2:
                ProbeSettingsAction probeSettingsAction = (ProbeSettingsAction) this.data;
                probeSettingsAction.getClass();
                ProbeRatio probeRatio2 = ProbeRatio.X1;
                ProbeRatio[] ratios = ProbeRatio.values();
                // An invalid position falls back to X1, which hides the custom attenuation row.
                if (position == -1 || position < 0 || position > CollectionsKt.lastIndex(ratios)) {
                    probeRatio = probeRatio2;
                } else {
                    probeRatio = ratios[position];
                }
                // The field's parent is toggled rather than the field, so any label beside it
                // shows and hides with it; a parent that is not a View leaves everything
                // unchanged.
                ViewParent parent = ((EditText) this.view.findViewById(R.id.probe_settings_custom_attenuation)).getParent();
                if (parent instanceof View) {
                    View view4 = (View) parent;
                    if (probeRatio == ProbeRatio.CUSTOM) {
                        view4.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        view4.setVisibility(View.GONE);
                        return;
                    }
                } else {
                    return;
                }
            case 3:
                Object obj4 = this.data;
                // An out-of-range selection on the PWM spinner is ignored with no message.
                if (position == -1 || (position < 0 || position > kotlin.collections.CollectionsKt.getLastIndex((List) obj4))) {
                    return;
                }
                int intValue = ((Number) ((List) obj4).get(position)).intValue();
                ScopeController scopeController = (ScopeController) this.owner;
                View view5 = this.view;
                AppContextProvider.applyPwmSetting(view5, scopeController, intValue);
                // The summary gets both this spinner's position and the frequency spinner's
                // current position.
                AppContextProvider.updatePwmSummary(view5, position, ((Spinner) view5.findViewById(R.id.pwm_sig_gen_freq_spinner)).getSelectedItemPosition());
                return;
            default:
                if (position == -1 || position < 0 || position > kotlin.collections.CollectionsKt.getLastIndex((List) this.data)) {
                    z = false;
                } else {
                    z = true;
                }
                if (z) {
                    ChannelType channelType = (ChannelType) ((List) this.data).get(position);
                    // Only the X-axis channel spinner sets scaleMode, under the glHelper lock;
                    // every other spinner, or a null adapter view, sets sampleStep without a lock.
                    if (adapterView == null || adapterView.getId() != R.id.xy_x_ch_spinner) {
                        SpectrumRenderer.sampleStep = channelType.code;
                    } else {
                        SharedHelper glHelper = SpectrumRenderer.glHelper;
                        int code = channelType.code;
                        synchronized (glHelper) {
                            SpectrumRenderer.scaleMode = code;
                        }
                    }
                    XyFragment xyFragment = (XyFragment) this.owner;
                    XyFragment.showChannelErrors(xyFragment.getScope(), this.view);
                    RenderFlags.gridVisible = true;
                    RenderFlags.markersVisible = true;
                    RenderFlags.waveVisible = true;
                    RenderFlags.refreshPending = true;
                    // The render flags are raised first, and a follow-up task then runs on the
                    // background scheduler after 1000 ms.
                    DelayedRunnable delayedRunnable = new DelayedRunnable(2);
                    BackgroundExecutor.scheduler.schedule(delayedRunnable, 1000L, TimeUnit.MILLISECONDS);
                    return;
                }
                return;
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
