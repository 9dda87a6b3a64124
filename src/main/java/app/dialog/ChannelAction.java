/*
 * Maps a kind number to a dialog fragment and its fragment-manager tag, fills the fragment's
 * argument Bundle and shows it through the activity's support fragment manager. Static helpers
 * build argument bundles for number-value and frequency prefix-value dialogs, lazily build the
 * shared measurement checkbox map, and turn access codes to and from their stored form through
 * FirmwareConnSettingsFragment's character table. The setters write static fields on
 * MathOperandSettingsDialog and TextValueDialog, so their values are shared by every instance of
 * those dialogs until overwritten.
 */
package app.dialog;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import app.channel.MeasureType;
import app.config.FirmwareChannelSettingsFragment;
import app.config.FirmwareConnSettingsFragment;
import app.config.GpioSettingsDialog;
import app.config.RestartFragment;
import app.expr.MathExpressionSet;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function4;
import xyz.zenlenex.scoppy.R;

/**
 * The companion objects of the dialog fragments, merged into one class. kind names the fragment
 * whose companion an instance stands for: 0 MeasurementDialog, 3 DisplaySettingsDialog,
 * 5 TriggerDialogFragment, 7 MathOperandSettingsDialog, 8 MathSettingsFragment,
 * 11 NetworkSettingsDialog, 12 MeasurementsDialogFragment, 13 ProbeSettingsAction,
 * 14 SignalGenDialogFragment, 18 TextValueDialog, 20 FirmwareConnSettingsFragment,
 * 21 GpioSettingsDialog, 22 RestartFragment, 29 TextInputDialogFragment.
 */
public class ChannelAction {
    /**
     * Chooses the branch in both show overloads; a kind with no case in the overload that is
     * called throws, e.g. kind 0 works only with show(activity, channelId).
     */
    public final int kind;

    /**
     * The second argument is ignored.
     */
    public ChannelAction(int kind, int unused) {
        this.kind = kind;
    }

    /**
     * Shows a new instance of the kind's dialog.
     */
    public final void show(FragmentActivity activity) {
        DialogFragment fragment;
        String tag;
        // Each case creates a fresh fragment and pairs it with the tag passed to show below.
        switch (kind) {
            case 3:
                fragment = new DisplaySettingsDialog();
                tag = "DisplaySettingsDialogFragment";
                break;
            case 5:
                fragment = new TriggerDialogFragment();
                tag = "TriggerDialogFragment";
                break;
            case 7:
                fragment = new MathOperandSettingsDialog();
                tag = "MathOperandSettingsDialogFragment";
                break;
            case 8:
                fragment = new MathSettingsFragment();
                tag = "MathSettingsDialogFragment";
                break;
            case 11:
                fragment = new NetworkSettingsDialog();
                tag = "NetworkSettingsDialogFragment";
                break;
            case 14:
                fragment = new SignalGenDialogFragment();
                tag = "SignalGenDialogFragment";
                break;
            case 20:
                fragment = new FirmwareConnSettingsFragment();
                tag = "FirmwareConnSettingsFragment";
                break;
            case 21:
                fragment = new GpioSettingsDialog();
                tag = "GpioSettingsDialog";
                break;
            // The confirmation message goes in key-initial-value as a String, the key that setup
            // fills with a float for number dialogs.
            case 22: {
                fragment = new RestartFragment();
                Bundle args = new Bundle();
                args.putString("key-title", "Restore defaults");
                args.putString("key-initial-value", "Restore the firmware settings to their defaults?");
                fragment.setArguments(args);
                tag = "RestartFragment";
                break;
            }
            default:
                // Reached by every kind not listed above, including the per-channel kinds 0, 12
                // and 13.
                throw new IllegalStateException("No dialog to show for kind " + kind);
        }
        fragment.show(activity.getSupportFragmentManager(), tag);
    }

    /**
     * Shows a new instance of the kind's per-channel dialog for the given channel index.
     */
    public final void show(FragmentActivity activity, int channelId) {
        DialogFragment fragment;
        String key;
        String tag;
        // ProbeSettingsAction reads the channel under KEY_CH_ID, the other two under chid, so the
        // key is chosen together with the fragment.
        switch (kind) {
            case 0:
                fragment = new MeasurementDialog();
                key = "chid";
                tag = "MeasurementDialog";
                break;
            case 12:
                fragment = new MeasurementsDialogFragment();
                key = "chid";
                tag = "MeasurementsDialogFragment";
                break;
            case 13:
                fragment = new ProbeSettingsAction();
                key = "KEY_CH_ID";
                tag = "ProbeSettingsDialogFragment";
                break;
            default:
                throw new IllegalStateException("No channel dialog to show for kind " + kind);
        }
        // A new Bundle on each call, so no arguments carry over from an earlier dialog.
        Bundle args = new Bundle();
        args.putInt(key, channelId);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), tag);
    }

    /**
     * Shows the firmware settings of channel channelId.
     */
    public static void showForChannel(FragmentActivity activity, int channelId) {
        // Independent of kind, hence static; the channel goes under key-channel-id.
        FirmwareChannelSettingsFragment fragment = new FirmwareChannelSettingsFragment();
        Bundle args = new Bundle();
        args.putInt("key-channel-id", channelId);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "FirmwareChannelSettingsFragment");
    }

    /**
     * Arguments of a NumberValueDialogFragment. The caller may add more (e.g. "key-channel-id") to
     * the returned bundle.
     */
    public static Bundle setup(DialogFragment fragment, String title, float initialValue, String format) {
        Bundle args = new Bundle();
        args.putString("key-title", title);
        args.putFloat("key-initial-value", initialValue);
        // A null format leaves the key out entirely instead of storing a null value.
        if (format != null) {
            args.putString("key-format", format);
        }
        // The returned Bundle is the one now set as the fragment's arguments, not a copy.
        fragment.setArguments(args);
        return args;
    }

    /**
     * Same result as setup.
     */
    public static Bundle numberValue(DialogFragment fragment, String title, float initialValue, String format) {
        return setup(fragment, title, initialValue, format);
    }

    /**
     * Arguments of a PrefixValueDialogFragment for a frequency, entered in Hz, kHz or MHz.
     */
    public static Bundle prefixValue(DialogFragment fragment, String title) {
        Bundle args = new Bundle();
        args.putString("key-title", title);
        args.putString("key-base-unit", "Hz");
        // Prefix exponents 0 to 6 span the base unit up to 10^6, i.e. Hz through MHz.
        args.putInt("key-min-prefix-exponent", 0);
        args.putInt("key-max-prefix-exponent", 6);
        fragment.setArguments(args);
        return args;
    }

    /**
     * Same result as prefixValue.
     */
    public static Bundle setTitle(DialogFragment fragment, String title) {
        return prefixValue(fragment, title);
    }

    /**
     * The measurement checkboxes of on_screen_measurements_config, in display order.
     */
    public static Map<MeasureType, CheckBoxId> getCheckBoxIds() {
        // Locking on the class object lets only one thread build the map; it is stored in
        // MeasurementsDialogFragment's static field, so later calls return that same instance.
        synchronized (ChannelAction.class) {
            if (MeasurementsDialogFragment.checkBoxIds == null) {
                LinkedHashMap<MeasureType, CheckBoxId> ids = new LinkedHashMap<>();
                ids.put(MeasureType.V_MIN, new CheckBoxId(R.id.measure_vmin_cb));
                ids.put(MeasureType.V_MAX, new CheckBoxId(R.id.measure_vmax_cb));
                ids.put(MeasureType.V_PP, new CheckBoxId(R.id.measure_vpp_cb));
                ids.put(MeasureType.FREQ, new CheckBoxId(R.id.measure_freq_cb));
                ids.put(MeasureType.TIME, new CheckBoxId(R.id.measure_period_cb));
                ids.put(MeasureType.DUTY, new CheckBoxId(R.id.measure_duty_cb));
                MeasurementsDialogFragment.checkBoxIds = ids;
            }
            return MeasurementsDialogFragment.checkBoxIds;
        }
    }

    /**
     * Turns a stored access code back into the text the user typed, reversing encodeAccessCode.
     * A character with no entry in the table is kept as it is; null gives "".
     */
    public static String decodeAccessCode(String stored) {
        if (stored == null) {
            return "";
        }
        // The table maps a plain character to its coded form, so decoding has to search it by
        // value.
        Map<Character, Character> table = FirmwareConnSettingsFragment.countryCodes;
        StringBuilder sb = new StringBuilder(stored.length());
        for (int i = 0; i < stored.length(); i++) {
            char c = stored.charAt(i);
            char plain = c;
            // Linear scan over the entries for each character, so the cost is the string length
            // times the table size; the first entry whose value matches wins.
            for (Map.Entry<Character, Character> entry : table.entrySet()) {
                if (entry.getValue() == c) {
                    plain = entry.getKey();
                    break;
                }
            }
            sb.append(plain);
        }
        return sb.toString();
    }

    /**
     * Substitutes each character of the access code through FirmwareConnSettingsFragment's table,
     * the form kept in the settings and sent to the device.
     */
    public static String encodeAccessCode(String accessCode) {
        if (accessCode == null) {
            return "";
        }
        Map<Character, Character> table = FirmwareConnSettingsFragment.countryCodes;
        StringBuilder sb = new StringBuilder(accessCode.length());
        for (int i = 0; i < accessCode.length(); i++) {
            char c = accessCode.charAt(i);
            // Looked up by key; a character that is not a key passes through unchanged.
            // decodeAccessCode(encodeAccessCode(s)) gives back s only when no unmapped character
            // of s equals a table value, because decoding would replace such a character with its
            // key.
            Character coded = table.get(c);
            sb.append(coded != null ? coded : c);
        }
        return sb.toString();
    }

    /**
     * Same result as decodeAccessCode.
     */
    public static String formatPasscode(String stored) {
        return decodeAccessCode(stored);
    }

    /**
     * Same result as encodeAccessCode.
     */
    public static String toAccessCode(String accessCode) {
        return encodeAccessCode(accessCode);
    }

    // MathOperandSettingsDialog inputs, read when it builds its dialog.

    public final void setChannelName(String name) {
        // Writes a static field, so the value applies to whichever MathOperandSettingsDialog reads
        // it next; this instance's kind is not checked.
        MathOperandSettingsDialog.channelName = name;
    }

    public final void setMathConfig(MathExpressionSet config) {
        // Static like channelName; it stays set after the dialog is dismissed until overwritten.
        MathOperandSettingsDialog.mathConfigs = config;
    }

    public final void setOperandIndex(int index) {
        // Static like channelName; it stays set until the next call.
        MathOperandSettingsDialog.operandIndex = index;
    }

    public final void setListener(Function4 listener) {
        // Replaces any earlier callback; only one operand callback is held at a time.
        MathOperandSettingsDialog.operandCallback = listener;
    }

    public final void setOperandListener(Function4 listener) {
        // Same effect as setListener.
        setListener(listener);
    }

    /**
     * Receives the text the user confirms in TextValueDialog.
     */
    public final void setCallback(Function1 callback) {
        // Stored in a static field, so one callback serves every TextValueDialog until it is
        // replaced.
        TextValueDialog.textCallback = callback;
    }
}
