/*
 * Edits Wi-Fi connection settings in a dialog. onCreateDialog inflates the layout, keeps it in
 * dialogView and builds the dialog. It leaves the OK and Help buttons without listeners and hands
 * the dialog to a show listener. onStart then fills the mode spinner and the host, service-name
 * and passcode fields from the settings store. Values already pending in the store are preferred
 * over saved preferences. The service-discovery picker reports back through a callback that writes
 * into dialogView. onDestroy clears that callback.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.app.AlertDialog;
import app.billing.AppContextProvider;
import app.config.FirmwareConnSettingsFragment;
import app.data.ScoppyHelper;
import app.diagnostics.DialogCancelListener;
import app.scope.AndroidLogger;
import app.scope.ScopeController;
import app.scope.Settings;
import app.scope.SettingsStore;
import app.session.PreferenceStore;
import kotlin.text.StringsKt;
import app.util.Check;

public final class NetworkSettingsDialog extends DialogFragment {
    public static final ChannelAction Companion = new ChannelAction(11, 0);
    /**
     * Null until onCreateDialog runs. onStart and the discovery callback both check for null
     * before touching it.
     */
    public View dialogView;

    /**
     * Shows the Wi-Fi connection settings.
     */
    public static void open(FragmentActivity activity) {
        Companion.show(activity);
    }

    /**
     * A null value leaves the field as it is. The id must name an EditText in the view, or the
     * cast fails.
     */
    public static void setEditTextValue(View view, int viewId, String value) {
        if (value == null) {
            return;
        }
        ((EditText) view.findViewById(viewId)).setText(value);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Application app = requireActivity().getApplication();
        Check.expectNotNull(app, "requireActivity().application");
        AndroidLogger scoppyCtx = ScoppyHelper.createScopeViewModel(app);
        final ScopeController scopeController = ScopeController.companion.getScoppy(scoppyCtx);
        View view = this.dialogView;
        if (view != null) {
            Settings controllerSettings = scopeController.host.settings;
            ConnectMode[] valuesList = ConnectMode.values();
            Spinner connectModeSpinner = (Spinner) view.findViewById(xyz.zenlenex.scoppy.R.id.network_settings_connect_mode);
            Context ctx = view.getContext();
            ArrayAdapter<ConnectMode> csAdapt = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, valuesList);
            connectModeSpinner.setAdapter(csAdapt);
            SettingsStore settingsStore = (SettingsStore) controllerSettings;
            Integer num = settingsStore.getNcm();
            ConnectMode[] valuesList2 = ConnectMode.values();
            ConnectMode activeVal = ConnectMode.AUTO;
            int i = 0;
            // Finds the mode whose code equals the stored value. A null value or an unknown code
            // falls back to AUTO; for example, a stored 2 selects HOSTNAME.
            while (true) {
                if (i >= valuesList2.length) {
                    break;
                }
                ConnectMode thisItem = valuesList2[i];
                if (num == null || thisItem.code != num.intValue()) {
                    i++;
                } else {
                    activeVal = thisItem;
                    break;
                }
            }
            // Selecting by ordinal works because the adapter holds ConnectMode.values() in
            // declaration order.
            connectModeSpinner.setSelection(activeVal.ordinal());
            connectModeSpinner.setOnItemSelectedListener(new SpinnerSelectedListener(valuesList, this, view, 1));
            view.findViewById(xyz.zenlenex.scoppy.R.id.nw_settings_servicename_search_button).setOnClickListener(new NetworkSettingsClickListener(this, 0));
            String address = settingsStore.pendingName;
            PreferenceStore preference = settingsStore.prefs;
            // A pending value is read from preferences only the first time and then cached in the
            // store, so later starts show the cached value and not the saved preference.
            if (address == null) {
                address = preference.getString("fehn");
                settingsStore.pendingName = address;
            }
            setEditTextValue(view, xyz.zenlenex.scoppy.R.id.nw_settings_hostname, address);
            String serviceName = settingsStore.pendingKey;
            if (serviceName == null) {
                serviceName = preference.getString("fesn");
                settingsStore.pendingKey = serviceName;
            }
            setEditTextValue(view, xyz.zenlenex.scoppy.R.id.nw_settings_servicename, serviceName);
            ChannelAction channelAction = FirmwareConnSettingsFragment.defaultRange;
            String passcode = settingsStore.pendingTag;
            if (passcode == null) {
                passcode = preference.getString("fepc");
                settingsStore.pendingTag = passcode;
            }
            // The passcode is shown after ChannelAction.formatPasscode, not exactly as stored.
            setEditTextValue(view, xyz.zenlenex.scoppy.R.id.nw_settings_passcode, ChannelAction.formatPasscode(passcode));
        }
        boolean isTabletDim = getResources().getBoolean(xyz.zenlenex.scoppy.R.bool.isTablet);
        // Only non-tablet screens get the phone adjustment.
        if (!isTabletDim) {
            AppContextProvider.adjustForPhone(this);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity fragmentActivity = getActivity();
        if (fragmentActivity == null) {
            throw new IllegalStateException("Activity cannot be null");
        }
        Application app = fragmentActivity.getApplication();
        Check.expectNotNull(app, "fragmentActivity.application");
        AndroidLogger scoppyCtx = ScoppyHelper.createScopeViewModel(app);
        final ScopeController scopeController = ScopeController.companion.getScoppy(scoppyCtx);
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        Check.expectNotNull(layoutInflater, "requireActivity().layoutInflater");
        View customLayout = layoutInflater.inflate(xyz.zenlenex.scoppy.R.layout.network_settings_dlg_frag, null);
        this.dialogView = customLayout;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setView(customLayout);
        builder.setTitle("Wi-Fi Connection Settings");
        builder.setNegativeButton("Cancel", new DialogCancelListener(12));
        // OK and Help are created without listeners; DialogShowListener4 receives the dialog,
        // layout and controller when it is shown.
        builder.setPositiveButton("OK", null);
        builder.setNeutralButton("Help", null);
        final AlertDialog alert = builder.create();
        alert.setOnShowListener(new DialogShowListener4(alert, this, customLayout, scopeController, 3));
        return alert;
    }

    public final String readEditText(View parent, int editTextId) {
        EditText editText = (EditText) parent.findViewById(editTextId);
        // Leading and trailing whitespace is removed, so a field holding only spaces reads as an
        // empty string.
        return StringsKt.trim((CharSequence) editText.getEditableText().toString()).toString();
    }

    @Override
    public final void onDestroy() {
        // Clears the picker callback so the discovery picker no longer refers to this fragment
        // after it is destroyed.
        MdnsPickerFragment.Companion.setScoppyCache(null);
        super.onDestroy();
    }
}
