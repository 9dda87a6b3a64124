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
}
