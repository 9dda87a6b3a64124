/*
 * Serves several buttons of SampleRateDialog, with the action code fixed at construction choosing
 * the behaviour. Code 0 stores a changed sample rate and schedules a delayed task, code 1 does
 * nothing, and code 2 opens a help page. Any other code treats the clicked position as a key into
 * SampleRateOptions and updates the dialog's current rate.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;

import androidx.activity.DelayedAction;

import app.data.ScoppyHelper;
import app.device.SampleRate;
import app.eventloop.ContextUtils;
import app.scope.ScopeBase;
import app.scope.SettingsStore;

import java.util.concurrent.TimeUnit;

import util.BackgroundExecutor;

public final class TriggerDialogClickListener implements DialogInterface.OnClickListener {

    public final int action;
    public final SampleRateDialog owner;

    public TriggerDialogClickListener(SampleRateDialog owner, int i) {
        this.action = i;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.action;
        SampleRateDialog sampleRateDialog = this.owner;
        switch (i2) {
            case 0:
                int defaultIndex = SampleRateDialog.defaultSampleRateIndex;
                // Nothing is written when the chosen rate equals the default one, so confirming an
                // unchanged choice is a no-op.
                if (sampleRateDialog.getDefaultSampleRate() != sampleRateDialog.getSampleRate()) {
                    Activity activity = sampleRateDialog.requireActivity();
                    SampleRate sr = sampleRateDialog.getSampleRate();
                    Application application = activity.getApplication();
                    ScopeBase vm = ScoppyHelper.createScopeViewModel(application);
                    SettingsStore settingsStore = (SettingsStore) vm.settings;
                    long code = sr.code;
                    // The rate's code is stored under the preference key "rp2040msr".
                    settingsStore.prefs.putLong(code, "rp2040msr");
                    DelayedAction task = new DelayedAction(15, vm);
                    // The task goes to the shared executor with a 500 ms delay, so it runs after
                    // the preference write above.
                    BackgroundExecutor.executor.schedule(task, 500L, TimeUnit.MILLISECONDS);
                    return;
                }
                return;

            case 1:
                int defaultIndex2 = SampleRateDialog.defaultSampleRateIndex;
                return;

            case 2:
                int defaultIndex3 = SampleRateDialog.defaultSampleRateIndex;
                ContextUtils.openUrl(sampleRateDialog.requireActivity(), "https://help.example/app-help/rp2040-max-sample-rate-setting");
                return;

            default:
                int defaultIndex4 = SampleRateDialog.defaultSampleRateIndex;
                // The clicked position is boxed and looked up in the option map. Position 1 gives
                // SR_1_3, and a position outside 0 to 2 gives null and leaves the rate unchanged.
                SampleRate rate = SampleRateOptions.sampleRates.get(Integer.valueOf(i));
                if (rate != null) {
                    sampleRateDialog.setSampleRate(rate);
                    return;
                }
                return;
        }
    }
}
