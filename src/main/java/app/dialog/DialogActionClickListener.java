/*
 * Handles the buttons of several dialogs, with the behaviour chosen by kind. Kinds 0 and 2 only
 * dismiss the dialog, kind 1 commits a math operand edit and notifies the stored callback, and
 * kind 3 validates the signal generator form and posts a ScopeJob. Failed validation shows a toast
 * and leaves the dialog open. The dialog is dismissed only after a successful commit or post.
 */
package app.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import java.util.List;

import androidx.appcompat.app.AlertDialog;
import app.billing.AppContextProvider;
import kotlin.jvm.functions.Function4;
import app.device.SharedHelper;
import app.scope.MilliFrequency;
import app.scope.ScopeController;
import app.scope.ScopeJob;
import app.sampling.FrequencyConfig;
import app.task.FrameJob;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import app.session.ToastHelper;
import xyz.zenlenex.scoppy.R;

public final class DialogActionClickListener implements View.OnClickListener {
    public final Object owner;
    public final View view;
    public final AlertDialog dialog;
    public final int kind;

    /**
     * Meant for kinds 0 to 2 with a fragment owner; any other kind reaches the default branch,
     * which casts owner to ScopeController.
     */
    public DialogActionClickListener(int i2, View view, AlertDialog dialog, DialogFragment fragment) {
        this.kind = i2;
        this.owner = fragment;
        this.view = view;
        this.dialog = dialog;
    }

    /**
     * The signal generator form always uses kind 3 with the scope controller as owner.
     */
    public DialogActionClickListener(View view, ScopeController scopeController, AlertDialog dialog) {
        this.kind = 3;
        this.view = view;
        this.owner = scopeController;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                AccessPointPickerFragment.Companion companion = AccessPointPickerFragment.Companion;
                dialog.dismiss();
                return;
            }
            case 1: {
                ChannelAction companion = MathOperandSettingsDialog.companion;
                // The edit text is read only for constant source types. If parsing fails, the
                // toast shows the exception text and the flow goes on: the callback receives the
                // value already in sourceConfig and the dialog still closes.
                if (((MathOperandSettingsDialog) owner).sourceConfig.type.constant) {
                    // Trimming lets input such as " 1.5 " parse as 1.5.
                    String text = StringsKt.trim((CharSequence) 
                            ((EditText) view.findViewById(R.id.math_operand_settings_source_extra_edittext)).getEditableText().toString()
                    ).toString();
                    try {
                        float value = Float.parseFloat(text);
                        ((MathOperandSettingsDialog) owner).sourceConfig.value = value;
                    } catch (Exception unused) {
                        String errorMessage = unused.toString();
                        Context context = view.getContext();
                        ToastHelper.show(context, errorMessage);
                    }
                }
                // The static callback is cleared when the operand dialog is destroyed, and while
                // it is null nothing is notified. It is cast to OperandChangeCallback, the type
                // MathChannelClickListener installs.
                Function4 operandChangeListener = MathOperandSettingsDialog.operandCallback;
                if (operandChangeListener != null) {
                    ((OperandChangeCallback) operandChangeListener).onOperandChanged(((MathOperandSettingsDialog) owner).sourceConfig, ((MathOperandSettingsDialog) owner).functionConfig, MathOperandSettingsDialog.channelId, MathOperandSettingsDialog.operandIndex);
                }
                dialog.dismiss();
                return;
            }
            case 2: {
                MdnsPickerFragment.Companion companion = MdnsPickerFragment.Companion;
                dialog.dismiss();
                return;
            }
            default: {
                ScopeController scope = (ScopeController) owner;
                ChannelAction companion = SignalGenDialogFragment.Companion;
                Spinner functionsSpinner = view.findViewById(R.id.pwm_sig_gen_func_spinner);

                boolean success = false;
                // Keys come from the functions map in its iteration order. The spinner position is
                // used as an index into this list, so the spinner must list the functions in that
                // same order.
                List functionKeysList = CollectionsKt.toList(AppContextProvider.getFunctionsMap().keySet());
                int functionsPos = functionsSpinner.getSelectedItemPosition();
                // -1 is AdapterView.INVALID_POSITION (nothing selected), and the range check also
                // rejects a position beyond the last key.
                if (functionsPos != -1 && functionsPos >= 0 && functionsPos <= CollectionsKt.getLastIndex(functionKeysList)) {
                    int functionKey = ((Number) functionKeysList.get(functionsPos)).intValue();
                    FrequencyConfig frequencyConfig = scope.sampleBuffer;
                    // Function key 0 uses the sample buffer's current frequency. Other keys start
                    // at 0 and take their value from the frequency spinner.
                    long frequency = (functionKey == 0) ?
                            frequencyConfig.getFrequency() :
                            0;
                    if (functionKey != 0) {
                        Spinner freqsSpinner = view.findViewById(R.id.pwm_sig_gen_freq_spinner);
                        List freqsKeyList = CollectionsKt.toList(AppContextProvider.getFrequenciesMap(functionKey).keySet());
                        int freqsPos = freqsSpinner.getSelectedItemPosition();
                        if (freqsPos != -1 && freqsPos >= 0 && freqsPos <= CollectionsKt.getLastIndex(freqsKeyList)) {
                            // A preset whose value is 0 sends the flow to the custom frequency
                            // field below.
                            frequency = ((MilliFrequency) (freqsKeyList.get(freqsPos))).value;
                        } else {
                            Context context = view.getContext();
                            ToastHelper.show(context, "Please select frequency");
                            return;
                        }
                    }
                    // When the custom field is not used, the job carries the existing custom
                    // frequency unchanged.
                    FrameJob exchange = new FrameJob();
                    exchange.value = frequencyConfig.getCustomFrequency();
                    // For example, key 2 with a preset of 0 falls through to the custom field, and
                    // key 2 with a nonzero preset succeeds at once.
                    if (functionKey == 0 || frequency != 0) {
                        success = true;
                    } else {
                        EditText freqEditTxt = view.findViewById(R.id.pwm_sig_gen_custom_freq);
                        Long customFreq = StringsKt.toLongOrNull(freqEditTxt.getText().toString());
                        // Non-numeric text gives null and is rejected; the bounds 10 and 1250000
                        // are inclusive.
                        if (customFreq == null || customFreq < 10 || customFreq > 1250000) {
                            Context context = view.getContext();
                            ToastHelper.show(context, "Please enter a frequency value between 10 and 1250000");
                        } else {
                            // The typed value is scaled by 1000, so an entry of 50 is stored as
                            // 50000.
                            exchange.value = customFreq * 1000;
                            success = true;
                        }
                    }
                    if (!success)
                        return;

                    // The job is posted before the dialog closes, and every failing path above
                    // returns with the dialog still open.
                    Function0 command = new ScopeJob(scope, functionKey, frequency, exchange);
                    SharedHelper.postSafely(command);
                    dialog.dismiss();
                } else {
                    Context context = view.getContext();
                    ToastHelper.show(context, "Please select signal type");
                }
            }
        }
    }
}
