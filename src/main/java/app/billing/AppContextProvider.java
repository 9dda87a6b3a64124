package app.billing;

import android.app.Application;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * App-wide holder: the Application (set in ScopeActivity.onCreate) and small helpers shared by many
 * classes. Other parts append their members at the end of the class.
 */
public class AppContextProvider {

    /** Set by ScopeActivity.onCreate. */
    public static Application application;

    /** The application context, or null before ScopeActivity has started. */
    public static Context getAppContext() {
        return application;
    }

    /** Same as getAppContext(). */
    public static Context appContext() {
        return application;
    }

    /**
     * Verifies a Play purchase: signedData (the purchase JSON) signed with SHA1withRSA, checked with the
     * app's base64 X.509 public key. Returns false on any missing input or failure.
     */
    public static boolean verifySignature(String base64PublicKey, String signedData, String signature) {
        if (base64PublicKey == null || base64PublicKey.isEmpty() || signedData == null
                || signature == null || signature.isEmpty()) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            byte[] sigBytes = Base64.decode(signature, Base64.DEFAULT);
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(sigBytes);
        } catch (Exception e) {
            Log.w("AppContextProvider", "Signature verification failed", e);
            return false;
        }
    }

    /** Scratch sample buffer of the demo device (ScopeLink); resized when a frame needs another size. */
    public static byte[] sampleBuffer = new byte[0];

    /** Checks that a field read from bytes ends within the array: endIndex must not pass its length. */
    public static void validateIndex(int endIndex, byte[] bytes) {
        if (endIndex > bytes.length) {
            throw new IndexOutOfBoundsException("index " + endIndex + " past length " + bytes.length);
        }
    }

    /**
     * Trigger search for the Y-T and XY frames: the sample index of a rising crossing of level (raw
     * sample units) in the trigger channel's buffer, or Integer.MAX_VALUE when there is none. A
     * trigger index reported by the device (buffer position >= 0) is used as it is; otherwise the
     * crossing nearest the middle of the buffer is taken, so the display has data on both sides.
     */
    public static int findRisingEdge(app.scope.ScopeController scope, app.channel.SampleBuffer buffer, int level, app.scope.AcquisitionMode mode) {
        return findEdge(buffer, level, true);
    }

    /** As findRisingEdge, for a falling crossing. */
    public static int findFallingEdge(app.scope.ScopeController scope, app.channel.SampleBuffer buffer, int level, app.scope.AcquisitionMode mode) {
        return findEdge(buffer, level, false);
    }

    private static int findEdge(app.channel.SampleBuffer buffer, int level, boolean rising) {
        synchronized (buffer) {
            int size = buffer.size();
            int position = buffer.getPosition();
            if (position >= 0 && position < size) {
                return position;
            }
            int middle = size / 2;
            for (int distance = 0; distance < size; distance++) {
                int after = middle + distance;
                if (after < size && isCrossing(buffer, after, level, rising)) {
                    return after;
                }
                int before = middle - distance;
                if (distance > 0 && before >= 1 && isCrossing(buffer, before, level, rising)) {
                    return before;
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    /** Whether the signal crosses level between samples index - 1 and index. */
    private static boolean isCrossing(app.channel.SampleBuffer buffer, int index, int level, boolean rising) {
        if (index < 1) {
            return false;
        }
        int previous = buffer.get(index - 1);
        int current = buffer.get(index);
        return rising ? previous < level && current >= level : previous > level && current <= level;
    }

    /**
     * Widens a settings dialog on phones (callers skip this when R.bool.isTablet is true); the
     * default dialog width is too narrow for their rows.
     */
    public static void adjustForPhone(androidx.fragment.app.DialogFragment fragment) {
        android.app.Dialog dialog = fragment.getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Tells the user the feature needs the premium upgrade; "Upgrade" opens the purchase screen
     * (ClickAction 0).
     */
    public static void showPremiumRequired(androidx.fragment.app.FragmentActivity activity) {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle("Premium Feature")
                .setMessage("This feature requires the premium upgrade.")
                .setPositiveButton("Upgrade", new ClickAction(0, activity))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** Index of the last element of list (size - 1; -1 when empty). */
    public static int lastIndex(java.util.List<?> list) {
        return kotlin.collections.CollectionsKt.getLastIndex(list);
    }

    /**
     * Whether the main screen shows the ad image: only without premium, that is when neither a
     * Play purchase (PremiumStore) nor an unlocked device (BillingGlobals) gives premium.
     */
    public static boolean shouldShowAd() {
        return !app.data.ScoppyHelper.updateSyncState(application, false);
    }

    /** Minutes until ScopeActivity checks the ad again when shouldShowAd() answered false. */
    public static int getAdIntervalMinutes() {
        return 5;
    }

    /** Cleared by ScopeActivity.onStart the first time it shows (or skips) the what's-new message. */
    public static boolean showWhatsNew = true;

    /** The app version that last ran (pref "pref_key_prev_app_version"); 0 on a fresh install. */
    public static int getVersionCode(android.content.Context context) {
        return app.util.Check.getDefaultPrefs(context).getInt("pref_key_prev_app_version", 0);
    }

    /**
     * The signal generator's functions in spinner order, keyed by the function byte sent in frame
     * 84 (MessageHandler.sendDeviceSetting case 12). Function 0 switches the output off and takes
     * no frequency.
     */
    public static java.util.LinkedHashMap<Integer, String> getFunctionsMap() {
        java.util.LinkedHashMap<Integer, String> functions = new java.util.LinkedHashMap<>();
        functions.put(0, "Off");
        functions.put(1, "Square wave");
        return functions;
    }

    /** Same as getFunctionsMap(). */
    public static java.util.LinkedHashMap<Integer, String> signalFunctionOptions() {
        return getFunctionsMap();
    }

    /**
     * The frequencies (mHz) offered for a function, in spinner order; none for function 0. The
     * entry with value 0 is "Custom": the frequency is then read from the custom-frequency row.
     */
    public static java.util.LinkedHashMap<app.scope.MilliFrequency, String> getFrequenciesMap(int function) {
        java.util.LinkedHashMap<app.scope.MilliFrequency, String> frequencies = new java.util.LinkedHashMap<>();
        if (function == 0) {
            return frequencies;
        }
        for (long hertz : new long[]{100L, 1000L, 10000L, 100000L, 1000000L}) {
            frequencies.put(new app.scope.MilliFrequency(hertz * 1000L), app.scope.MilliFrequency.formatScaled(hertz * 1000L, "Hz"));
        }
        frequencies.put(new app.scope.MilliFrequency(0L), "Custom");
        return frequencies;
    }

    /** The function key at a function-spinner position, or -1 when the position is not valid. */
    public static int functionAt(int position) {
        java.util.List<Integer> keys = new java.util.ArrayList<>(getFunctionsMap().keySet());
        return position >= 0 && position < keys.size() ? keys.get(position) : -1;
    }

    /** The frequency at a frequency-spinner position for function, or null when not valid. */
    public static app.scope.MilliFrequency frequencyAt(int function, int position) {
        java.util.List<app.scope.MilliFrequency> keys = new java.util.ArrayList<>(getFrequenciesMap(function).keySet());
        return position >= 0 && position < keys.size() ? keys.get(position) : null;
    }

    /**
     * Fits the signal-generator dialog (layout pwm_sig_gen_config) to function: fills the
     * frequency spinner with its frequencies, selects the stored one (the stored frequency is 0
     * when a custom frequency was sent, which selects "Custom"), and shows the frequency row only
     * for a function that takes a frequency.
     */
    public static void applyPwmSetting(android.view.View layout, app.scope.ScopeController scope, int function) {
        java.util.LinkedHashMap<app.scope.MilliFrequency, String> frequencies = getFrequenciesMap(function);
        android.widget.Spinner spinner = layout.findViewById(xyz.zenlenex.scoppy.R.id.pwm_sig_gen_freq_spinner);
        spinner.setAdapter(new android.widget.ArrayAdapter<>(layout.getContext(), android.R.layout.simple_spinner_dropdown_item, new java.util.ArrayList<>(frequencies.values())));
        int index = kotlin.collections.CollectionsKt.indexOf(frequencies.keySet(), new app.scope.MilliFrequency(scope.sampleBuffer.getFrequency()));
        if (index != -1) {
            spinner.setSelection(index);
        }
        layout.findViewById(xyz.zenlenex.scoppy.R.id.pwm_sig_gen_freq_row).setVisibility(function == 0 ? android.view.View.GONE : android.view.View.VISIBLE);
        showCustomFrequencyRow(layout, function, spinner.getSelectedItemPosition());
    }

    /** Same as applyPwmSetting. */
    public static void applyFunctionSelection(android.view.View layout, app.scope.ScopeController scope, int function) {
        applyPwmSetting(layout, scope, function);
    }

    /** Shows the custom-frequency row only when the selected frequency of function is "Custom" (0). */
    public static void showCustomFrequencyRow(android.view.View layout, int function, int frequencyPosition) {
        app.scope.MilliFrequency frequency = frequencyAt(function, frequencyPosition);
        boolean custom = frequency != null && frequency.value == 0L;
        layout.findViewById(xyz.zenlenex.scoppy.R.id.pwm_sig_gen_custom_freq_row).setVisibility(custom ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    /** Writes what the dialog's selection will do into pwm_sig_gen_summary. */
    public static void updatePwmSummary(android.view.View layout, int functionPosition, int frequencyPosition) {
        android.widget.TextView summary = layout.findViewById(xyz.zenlenex.scoppy.R.id.pwm_sig_gen_summary);
        int function = functionAt(functionPosition);
        if (function == -1) {
            summary.setText("");
            return;
        }
        if (function == 0) {
            summary.setText("The signal generator output is off.");
            return;
        }
        String text = getFunctionsMap().get(function);
        app.scope.MilliFrequency frequency = frequencyAt(function, frequencyPosition);
        if (frequency != null) {
            text += frequency.value == 0L ? " at the custom frequency below" : " at " + getFrequenciesMap(function).get(frequency);
        }
        summary.setText(text + ".");
    }
}
