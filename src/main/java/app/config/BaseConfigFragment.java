package app.config;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.channel.InputController;
import app.config.protocol.ConfigGroup;
import app.config.protocol.DeviceProfile;
import app.data.ScoppyHelper;
import app.device.InputBase;
import app.device.SharedHelper;
import app.scope.ActionTask;
import app.scope.AndroidLogger;
import app.scope.ScopeController;
import xyz.zenlenex.scoppy.R;

/**
 * Base of the firmware settings dialogs (Wi-Fi connection, channel, GPIO). The dialog shows the
 * layout with a progress bar while the device's config profile for getConfigGroup() is requested;
 * app.scope.ActionTask (kind 3) waits for the profile, then ScopeController fills the form through
 * populateFields and onUpdateLayout reveals it. OK (ButtonClickListener) calls saveFields, Help
 * (DialogClickListener) opens helpUrl. Layouts hold config_dlg_message, config_dlg_progress and
 * config_dlg_form.
 */
public abstract class BaseConfigFragment extends DialogFragment {
    public View contentView;
    /** Set when a notice replaced the form; onUpdateLayout then leaves the form hidden. */
    public boolean formUnavailable;

    /** The config group requested from the device when the dialog opens. */
    public abstract ConfigGroup getConfigGroup();

    /** Returns false, after showing a notice or error, when the device has no such settings. */
    public abstract boolean hasConnectionSettings(View view, InputBase input);

    /** Fills the form from the device's profile. */
    public abstract void populateFields(View view, ScopeController scoppy, DeviceProfile profile);

    /** Validates the form and writes it into the profile; false (after showing why) keeps it open. */
    public abstract boolean saveFields(View view, ScopeController scoppy, DeviceProfile profile);

    /**
     * Builds the OK / Cancel / Help dialog around the inflated layout and, when the device has
     * these settings, requests the config group and starts waiting for the answer.
     */
    public final Dialog createDialog(int layoutId, String title, String helpUrl) {
        final FragmentActivity activity = requireActivity();
        final AndroidLogger scoppyCtx = ScoppyHelper.createScopeViewModel(activity.getApplication());
        final ScopeController scoppy = ScopeController.companion.getScoppy(scoppyCtx);
        final View view = activity.getLayoutInflater().inflate(layoutId, null);
        this.contentView = view;
        this.formUnavailable = false;

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(view)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", null)
                .setNeutralButton("Help", null)
                .create();
        dialog.setOnShowListener(new DialogShowListener(dialog, this, view, scoppy, scoppyCtx, helpUrl));

        final InputBase input = InputController.uiPoster.getCalibration(scoppyCtx).getActiveMode();
        if (hasConnectionSettings(view, input)) {
            // The previous profile is dropped so the wait below ends with this group's answer.
            scoppy.setWaveform(null);
            input.onGroupChanged(getConfigGroup());
            SharedHelper.postSafely(new ActionTask(scoppy, this, view));
        } else {
            formUnavailable = true;
            setVisible(view, R.id.config_dlg_form, View.GONE);
            setVisible(view, R.id.config_dlg_progress, View.GONE);
        }
        return dialog;
    }

    /** Called on the main thread once the wait for the profile has ended: shows the form. */
    public void onUpdateLayout() {
        View view = this.contentView;
        if (view == null) {
            return;
        }
        setVisible(view, R.id.config_dlg_progress, View.GONE);
        if (!formUnavailable) {
            setVisible(view, R.id.config_dlg_form, View.VISIBLE);
        }
    }

    /** Shows a validation error above the form; the form stays. */
    public final void showError(View view, String message) {
        TextView messageView = showText(view, message);
        if (messageView != null) {
            messageView.setTextColor(0xFFFF5252);
            messageView.requestRectangleOnScreen(new Rect(0, 0, messageView.getWidth(), messageView.getHeight()));
        }
    }

    /** Shows a notice in place of the form (e.g. the firmware has no such settings). */
    public final void showNotice(View view, String message) {
        formUnavailable = true;
        setVisible(view, R.id.config_dlg_form, View.GONE);
        setVisible(view, R.id.config_dlg_progress, View.GONE);
        showText(view, message);
    }

    private static TextView showText(View view, String message) {
        TextView messageView = (TextView) view.findViewById(R.id.config_dlg_message);
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
        return messageView;
    }

    private static void setVisible(View view, int id, int visibility) {
        View child = view.findViewById(id);
        if (child != null) {
            child.setVisibility(visibility);
        }
    }

    /** Sets the text of the TextView id under view (a null value leaves it) and returns the view. */
    public static TextView bindText(View view, int id, String value) {
        TextView textView = (TextView) view.findViewById(id);
        if (textView != null && value != null) {
            textView.setText(value);
        }
        return textView;
    }

    /** The text of the TextView id under view, or null when there is no such view. */
    public static String readText(View view, int id) {
        TextView textView = (TextView) view.findViewById(id);
        return textView != null ? textView.getText().toString() : null;
    }
}
