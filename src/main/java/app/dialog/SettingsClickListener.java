/*
 * Handles the confirm clicks of five settings dialogs and the access code row of the firmware
 * connection settings, choosing the branch by kind. Each dialog branch casts the stored fragment,
 * payload and dialog to its own types and reads the inflated layout. On bad input it shows an
 * alert or toast and leaves the dialog open for correction. On good input it either posts the work
 * through SharedHelper.postSafely or writes settings directly, then dismisses the dialog. The
 * remaining branch opens a TextValueDialog to edit the access code instead.
 */
package app.dialog;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.app.AlertDialog;
import app.billing.AppContextProvider;
import app.billing.BillingGlobals;
import app.channel.Channel;
import app.channel.ChannelId;
import app.channel.InputController;
import app.channel.ProbeRatio;
import app.channel.TriggerEdge;
import app.collections2.CollectionsKt;
import app.config.FirmwareConnSettingsFragment;
import app.config.PasscodeUpdater;
import app.data.ScoppyHelper;
import app.device.DeviceConnection;
import app.device.DeviceTask;
import app.device.InputBase;
import app.device.SharedHelper;
import app.expr.ExprNode;
import app.expr.MathExpressionSet;
import app.scope.AndroidLogger;
import app.scope.ScopeBase;
import app.scope.ScopeController;
import app.scope.SettingsStore;
import app.session.PreferenceStore;
import app.session.ToastHelper;
import app.task.DeviceSelection;
import kotlin.text.StringsKt;
import app.util.Check;
import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/**
 * Click handler for the OK buttons of several settings dialogs; {@code kind} selects the dialog.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final DialogFragment fragment;
    public final View view;
    /**
     * A ScopeController for kinds 0 to 3, the Channel for kind 4, and the access code TextView for
     * any other kind.
     */
    public final Object payload;
    public final KeyEvent.Callback dialog;

    /**
     * What payload and dialog hold depends on kind. Kinds 0 to 4 expect an AlertDialog as
     * dialog. The default branch casts payload to a TextView and dialog to a View.
     */
    public SettingsClickListener(DialogFragment fragment, View view, Object payload, KeyEvent.Callback dialog, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.view = view;
        this.payload = payload;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        int i = kind;
        switch (i) {
            case 0: {
                // display settings
                DisplaySettingsDialog fragment = (DisplaySettingsDialog) this.fragment;
                ScopeController scoppy = (ScopeController) this.payload;
                AlertDialog dialog = (AlertDialog) this.dialog;
                ChannelAction companion = DisplaySettingsDialog.Companion;
                View customLayout = this.view;
                // valid stays true only when every check passes, and it alone decides whether the
                // dialog is dismissed at the end.
                boolean valid = true;
                FragmentActivity activity = fragment.requireActivity();
                TextView traceLineWidthEditText = fragment.traceLineWidthEditText;
                // toFloatOrNull gives null for text that is not a number, such as an empty field,
                // and the check below then rejects it.
                Float traceLineWidth = StringsKt.toFloatOrNull(traceLineWidthEditText.getEditableText().toString());
                // Accepts widths strictly between 0.99 and 5.01, so 1.0 and 5.0 pass while 0.99
                // and 5.01 fail; the grid width is checked only after the trace width passes.
                if (traceLineWidth != null && !(traceLineWidth <= 0.99F) && !(traceLineWidth >= 5.01F)) {
                    TextView gridLineWidthEditText = fragment.gridLineWidthEditText;
                    Float gridLineWidth = StringsKt.toFloatOrNull(gridLineWidthEditText.getEditableText().toString());
                    if (gridLineWidth != null && !(gridLineWidth <= 0.99F) && !(gridLineWidth >= 5.01F)) {
                        boolean keepScreenOn = ((CheckBox) customLayout.findViewById(R.id.display_settings_keep_screen_on))
                                .isChecked();
                        // Keep-screen-on is applied to the live view at once, only when it differs
                        // from the controller's current state and the host is a ScopeActivity; the
                        // posted runnable then stores the new state.
                        if (keepScreenOn != scoppy.isRunning() && activity instanceof ScopeActivity) {
                            View sampleRateView = ((ScopeActivity) activity).sampleRateView;
                            sampleRateView.setKeepScreenOn(keepScreenOn);
                        }
                        boolean sincInterp = ((CheckBox) customLayout.findViewById(R.id.display_settings_sinc_interp))
                                .isChecked();
                        // The already parsed widths go to the runnable, and both are non-null on
                        // this path.
                        SharedHelper.postSafely(new DisplaySettingsRunnable(scoppy, traceLineWidth, gridLineWidth, keepScreenOn, sincInterp));
                    } else {
                        String message = "Please enter a value between 1 and 5 for Grid line width";
                        Check.showAlert(activity, null, message, null);
                        valid = false;
                    }
                } else {
                    String message = "Please enter a value between 1 and 5 for Trace line width";
                    Check.showAlert(activity, null, message, null);
                    valid = false;
                }
                if (valid) {
                    dialog.dismiss();
                }
                return;
            }

            case 1: {
                // trigger settings
                TriggerDialogFragment fragment = (TriggerDialogFragment) this.fragment;
                ScopeController scoppy = (ScopeController) this.payload;
                AlertDialog dialog = (AlertDialog) this.dialog;
                ChannelAction companion = TriggerDialogFragment.Companion;
                View customLayout = this.view;
                boolean valid = true;
                int channelPosition = ((Spinner) customLayout.findViewById(R.id.latf_channel_spinner))
                        .getSelectedItemPosition();
                // -1 is AdapterView.INVALID_POSITION, meaning nothing is selected.
                if (channelPosition == -1) {
                    ToastHelper.show(customLayout.getContext(), "Please select a channel");
                    valid = false;
                } else {
                    // The type spinner position indexes this two-entry list, so only 0 (rising)
                    // and 1 (falling) pass the check below.
                    List<TriggerEdge> triggerTypes = kotlin.collections.CollectionsKt.listOf(new TriggerEdge[]{TriggerEdge.RISING_EDGE, TriggerEdge.FALLING_EDGE});
                    int typePosition = ((Spinner) customLayout.findViewById(R.id.latf_type_spinner))
                            .getSelectedItemPosition();
                    if (typePosition != -1 && typePosition >= 0 && typePosition <= kotlin.collections.CollectionsKt.getLastIndex(triggerTypes)) {
                        AdapterView preTriggerSpinner = (Spinner) customLayout.findViewById(R.id.pre_trigger_samples_spinner);
                        // The pre-trigger choices are the keys of percentOptions() in that map's
                        // iteration order, and the selected position must index that list.
                        Set preTriggerKeys = TriggerDialogFragment.percentOptions().keySet();
                        List preTriggerSampleValues = kotlin.collections.CollectionsKt.toList(preTriggerKeys);
                        int preTriggerPosition = preTriggerSpinner.getSelectedItemPosition();
                        if (preTriggerPosition != -1 && preTriggerPosition >= 0
                                && preTriggerPosition <= kotlin.collections.CollectionsKt.getLastIndex(preTriggerSampleValues)) {
                            // The channel position reaches the runnable as it is; here it is
                            // checked only against -1.
                            SharedHelper.postSafely(new TriggerSetupRunnable(scoppy, channelPosition, triggerTypes, typePosition,
                                    preTriggerSampleValues, preTriggerPosition));
                        } else {
                            ToastHelper.show(customLayout.getContext(), "Please select pre-trigger samples");
                            valid = false;
                        }
                    } else {
                        ToastHelper.show(customLayout.getContext(), "Please select a trigger type");
                        valid = false;
                    }
                }
                if (valid) {
                    dialog.dismiss();
                }
                return;
            }

            case 2: {
                // math channel settings
                MathSettingsFragment fragment = (MathSettingsFragment) this.fragment;
                ScopeController scoppy = (ScopeController) this.payload;
                AlertDialog dialog = (AlertDialog) this.dialog;
                ChannelAction companion = MathSettingsFragment.COMPANION;
                boolean valid = true;
                LinkedHashMap enabledStates = fragment.enabledStates;
                // The two math channels are looked up as ChannelId 4 and 5; a missing entry counts
                // as disabled.
                Boolean firstState = (Boolean) enabledStates.get(new ChannelId(4));
                boolean firstEnabled;
                if (firstState != null) {
                    firstEnabled = firstState;
                } else {
                    firstEnabled = false;
                }
                Boolean secondState = (Boolean) enabledStates.get(new ChannelId(5));
                boolean secondEnabled;
                if (secondState != null) {
                    secondEnabled = secondState;
                } else {
                    secondEnabled = false;
                }
                checkSyncState:
                {
                    // The sync-state check runs only when at least one math channel is enabled;
                    // with both disabled the settings are posted without it.
                    if (firstEnabled || secondEnabled) {
                        ExprNode noneNode = MathExpressionSet.NONE_NODE;
                        int channelIndex = fragment.channelIndex;
                        Context activity = fragment.getActivity();
                        // If the fragment is detached, getActivity() is null and a null context is
                        // passed to refreshSyncState.
                        Context appContext = activity != null ? activity.getApplicationContext() : null;
                        // channel index 204 skips the sync-state requirement
                        if (!ScoppyHelper.refreshSyncState(BillingGlobals.logger, appContext, 2) && channelIndex != 204) {
                            // The notice runs on the main thread, and the break skips the post
                            // below, so nothing is applied and the dialog stays open.
                            SharedHelper.runOnMainThread(() -> AppContextProvider.showPremiumRequired(fragment.requireActivity()));
                            valid = false;
                            break checkSyncState;
                        }
                    }
                    // Reached when no math channel is enabled or the sync-state check passes; the
                    // two flags go to the runnable together with the fragment.
                    SharedHelper.postSafely(new ProbeSetupLambda(scoppy, firstEnabled, secondEnabled, fragment));
                }
                if (valid) {
                    dialog.dismiss();
                }
                return;
            }

            case 3: {
                // network settings
                NetworkSettingsDialog fragment = (NetworkSettingsDialog) this.fragment;
                ScopeController scoppy = (ScopeController) this.payload;
                AlertDialog dialog = (AlertDialog) this.dialog;
                ChannelAction companion = NetworkSettingsDialog.Companion;
                View customLayout = this.view;
                boolean valid = true;
                ConnectMode[] connectMethods = ConnectMode.values();
                int position = ((Spinner) customLayout.findViewById(R.id.network_settings_connect_mode))
                        .getSelectedItemPosition();
                // position indexes ConnectMode.values(), so the spinner must list the modes in
                // declaration order.
                if (position != -1 && position >= 0 && position <= CollectionsKt.lastIndex(connectMethods)) {
                    ConnectMode connectMode = connectMethods[position];
                    ScopeBase scopeContext = scoppy.host;
                    SettingsStore settings = (SettingsStore) scopeContext.settings;
                    long connectionMode = connectMode.code;
                    Long currentMode = settings.ncm;
                    PreferenceStore prefs = settings.prefs;
                    // Each value is written both to its SettingsStore cache field and to prefs,
                    // and only when it differs from the cached one; for example, keeping the same
                    // mode writes nothing under "ncm".
                    if (currentMode == null || connectionMode != currentMode) {
                        settings.ncm = connectionMode;
                        prefs.putLong(connectionMode, "ncm");
                    }
                    // Hostname and service name are stored before the access code check, so they
                    // stay saved even when that check fails and the dialog stays open.
                    String hostname = fragment.readEditText(customLayout, R.id.nw_settings_hostname);
                    if (!Check.areEqual(settings.pendingName, hostname)) {
                        settings.pendingName = hostname;
                        prefs.putString("fehn", hostname);
                    }
                    String serviceName = fragment.readEditText(customLayout, R.id.nw_settings_servicename);
                    if (!Check.areEqual(settings.pendingKey, serviceName)) {
                        settings.pendingKey = serviceName;
                        prefs.putString("fesn", serviceName);
                    }
                    String passcode = fragment.readEditText(customLayout, R.id.nw_settings_passcode);
                    // A blank access code is rejected only in PASSCODE mode; in every other mode
                    // even a blank entry is converted and stored.
                    if (connectMode != ConnectMode.PASSCODE || !StringsKt.isBlank(passcode)) {
                        ChannelAction firmwareCompanion = FirmwareConnSettingsFragment.defaultRange;
                        // The stored value is what ChannelAction.toAccessCode returns, not the raw
                        // text.
                        String accessCode = ChannelAction.toAccessCode(passcode);
                        if (!Check.areEqual(settings.pendingTag, accessCode)) {
                            settings.pendingTag = accessCode;
                            prefs.putString("fepc", accessCode);
                        }
                        // Only an active DeviceConnection gets a DeviceTask of kind 1 posted; any
                        // other active input is left alone.
                        InputBase input = InputController.uiPoster.getCalibration(scopeContext).getActiveMode();
                        if (input instanceof DeviceConnection) {
                            SharedHelper.postSafely(new DeviceTask(input, 1));
                        }
                    } else {
                        ToastHelper.show(customLayout.getContext(), "Please enter an access code or change the connection method");
                        valid = false;
                    }
                } else {
                    ToastHelper.show(customLayout.getContext(), "Please select a connect method");
                    valid = false;
                }
                if (valid) {
                    dialog.dismiss();
                }
                return;
            }

            case 4: {
                // probe settings
                ProbeSettingsAction fragment = (ProbeSettingsAction) this.fragment;
                Channel ch = (Channel) this.payload;
                AlertDialog dialog = (AlertDialog) this.dialog;
                ChannelAction companion = ProbeSettingsAction.Companion;
                View customLayout = this.view;
                boolean valid = true;
                AdapterView attenuationSpinner = (Spinner) customLayout.findViewById(R.id.probe_settings_attenuation_spinner);
                ProbeRatio[] attenuationTypes = ProbeRatio.values();
                int selectedPosition = attenuationSpinner.getSelectedItemPosition();
                validate:
                {
                    // selectedPosition indexes ProbeRatio.values(), the same array
                    // ProbeSettingsAction put in the spinner.
                    if (selectedPosition != -1 && selectedPosition >= 0 && selectedPosition <= CollectionsKt.lastIndex(attenuationTypes)) {
                        // The holder carries the parsed custom value to AttenuationRunnable; for
                        // other positions it is not filled here.
                        DeviceSelection attenuationHolder = new DeviceSelection();
                        // position 3 takes a custom attenuation value
                        if (selectedPosition == 3) {
                            // The custom field is read only for this position; any text in it is
                            // ignored for the fixed ratios.
                            String customValue = ((EditText) customLayout.findViewById(R.id.probe_settings_custom_attenuation))
                                    .getEditableText().toString();
                            Number customAttenuation = StringsKt.toFloatOrNull(customValue);
                            attenuationHolder.value = customAttenuation;
                            // A null parse means the text is blank or not a number, and the
                            // message says which of the two.
                            if (customAttenuation == null) {
                                boolean blank = StringsKt.isBlank(customValue);
                                ToastHelper.show(customLayout.getContext(),
                                        blank ? "Please enter an attenuation value"
                                        : "Attenuation value must be a number");
                                valid = false;
                                break validate;
                            }
                            // The range is inclusive, so 0.001 and 1000 pass while 0.0009 and
                            // 1000.5 fail.
                            if (customAttenuation.floatValue() < 0.001F || ((Number) attenuationHolder.value).floatValue() > 1000.0F) {
                                ToastHelper.show(customLayout.getContext(), "Attenuation value must be a number between 0.001 and 1000");
                                valid = false;
                                break validate;
                            }
                        }
                        // The scope context is resolved from the application at click time;
                        // AttenuationRunnable uses its settings to save the probe scale for the
                        // channel.
                        Application application = fragment.requireActivity().getApplication();
                        AndroidLogger scopeContext = ScoppyHelper.createScopeViewModel(application);
                        SharedHelper.postSafely(new AttenuationRunnable(selectedPosition, attenuationHolder, ch, scopeContext, attenuationTypes));
                    } else {
                        ToastHelper.show(customLayout.getContext(), "Please select attenuation");
                        valid = false;
                    }
                }
                if (valid) {
                    dialog.dismiss();
                }
                return;
            }

            default: {
                // firmware access code editor
                FirmwareConnSettingsFragment fragment = (FirmwareConnSettingsFragment) this.fragment;
                TextView passcodeView = (TextView) this.payload;
                View passcodeRow = (View) this.dialog;
                View settingsView = this.view;
                ChannelAction companion = FirmwareConnSettingsFragment.defaultRange;
                ChannelAction dialogCompanion = TextValueDialog.companion;
                FragmentActivity activity = fragment.requireActivity();
                // The access code currently shown in the settings layout becomes the editor's
                // initial value.
                String passcode = ((TextView) settingsView.findViewById(R.id.fw_settings_device_passcode)).getText().toString();
                PasscodeUpdater callback = new PasscodeUpdater(passcodeView, fragment, settingsView, passcodeRow);
                Bundle args = new Bundle();
                args.putString("key-title", "Access Code");
                args.putString("key-initial-value", passcode);
                TextValueDialog textDialog = new TextValueDialog();
                textDialog.setArguments(args);
                // The callback is registered on TextValueDialog.companion, while the arguments
                // bundle carries only the title and initial value.
                dialogCompanion.setCallback(callback);
                // Unlike the dialog branches, nothing is validated or dismissed here; the click
                // only opens the editor.
                textDialog.show(activity.getSupportFragmentManager(), "SingleValueTextDialogFragment");
                return;
            }
        }
    }
}
