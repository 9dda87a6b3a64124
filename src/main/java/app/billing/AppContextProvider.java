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
}
