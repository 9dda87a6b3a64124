/*
 * Builds the display settings dialog by inflating the settings layout and filling the trace and
 * grid line width fields, the keep-screen-on box and the sinc interpolation box from the current
 * ScopeController and its SettingsStore. The two width fields are kept on the fragment so that
 * SettingsClickListener kind 0 can read them back when OK is pressed. That branch validates the
 * input, posts a DisplaySettingsRunnable to store it and dismisses the dialog only when everything
 * is valid.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;
import app.data.ScoppyHelper;
import app.diagnostics.DialogCancelListener;
import app.scope.AndroidLogger;
import app.scope.ScopeController;
import app.scope.SettingsStore;
import xyz.zenlenex.scoppy.R;

public final class DisplaySettingsDialog extends DialogFragment {
    /**
     * Assigned in onCreateDialog and read by the OK handler, so they stay null until the dialog
     * has been created.
     */
    public EditText traceLineWidthEditText;
    public EditText gridLineWidthEditText;
    public static final ChannelAction Companion = new ChannelAction(3, 0);

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity == null) {
            // Thrown when the fragment is not attached, since the application and view model come
            // from the activity.
            throw new IllegalStateException("Activity cannot be null");
        }
        Application application = activity.getApplication();
        AndroidLogger context = ScoppyHelper.createScopeViewModel(application);
        ScopeController scoppy = ScopeController.companion.getScoppy(context);
        LayoutInflater layoutInflater = requireActivity().getLayoutInflater();
        View customLayout = layoutInflater.inflate(R.layout.settings_display, null);
        View traceLineWidthView = customLayout.findViewById(R.id.trace_line_width);
        EditText traceLineWidthText = this.traceLineWidthEditText = (EditText) traceLineWidthView;
        float traceLineWidth;
        // The trace width is read under the controller's lock, the same lock
        // DisplaySettingsRunnable holds when it writes the width.
        synchronized (scoppy) {
            traceLineWidth = scoppy.traceLineWidth;
        }
        traceLineWidthText.setText(String.valueOf(traceLineWidth));
        View gridLineWidthView = customLayout.findViewById(R.id.grid_line_width);
        (this.gridLineWidthEditText = (EditText) gridLineWidthView).setText(String.valueOf(scoppy.getGridLineWidth()));
        ((CheckBox) customLayout.findViewById(R.id.display_settings_keep_screen_on)).setChecked(scoppy.isRunning());
        CompoundButton sincInterpCheckBox = (CheckBox) customLayout.findViewById(R.id.display_settings_sinc_interp);
        SettingsStore settings = (SettingsStore) scoppy.host.settings;
        // settings.flag caches the sinc interpolation preference: when it is unset, the value is
        // loaded from prefs under "sincinterp", defaulting to true, and kept in the cache for
        // later reads.
        Boolean flag = settings.flag;
        boolean value;
        if (flag != null) {
            value = flag;
        } else {
            value = settings.prefs.getBoolean("sincinterp", true);
            settings.flag = value;
        }
        sincInterpCheckBox.setChecked(value);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(customLayout);
        builder.setTitle("Display Settings");
        builder.setNegativeButton("Cancel", new DialogCancelListener(6));
        // OK gets no listener here; its validation and dismissal are done by SettingsClickListener
        // kind 0, which casts its fragment to this class.
        builder.setPositiveButton("OK", null);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener4(dialog, this, customLayout, scoppy, 0));
        return dialog;
    }
}
