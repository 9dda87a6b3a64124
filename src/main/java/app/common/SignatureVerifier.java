package app.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import app.billing.AppContextProvider;
import app.util.Logger;

/**
 * The tamper check ScopeTask(2) runs 6 s after start (pendingTask, made once and reused): reads the
 * certificates the installed app is signed with and keeps their SHA-256 digests. What the app
 * compared them with is not in this code; the digests are kept for that check.
 */
public final class SignatureVerifier {
    private static volatile SignatureVerifier instance;

    /** Set by ScopeTask on the first run (to verify), run on every run. */
    public Runnable pendingTask;

    /** SHA-256 of each signing certificate, filled by verify(); empty until then. */
    public volatile List<byte[]> certificateDigests = new ArrayList<>();

    public static synchronized SignatureVerifier getInstance() {
        if (instance == null) {
            instance = new SignatureVerifier();
        }
        return instance;
    }

    public void verify() {
        Context context = AppContextProvider.getAppContext();
        if (context == null) {
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= 28) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            List<byte[]> digests = new ArrayList<>();
            if (signatures != null) {
                MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
                for (Signature signature : signatures) {
                    digests.add(sha256.digest(signature.toByteArray()));
                }
            }
            if (digests.isEmpty()) {
                Logger.log("a", "SV: no signing certificate");
            }
            certificateDigests = digests;
        } catch (Exception e) {
            Logger.log("a", 6, e, "SV");
        }
    }
}
