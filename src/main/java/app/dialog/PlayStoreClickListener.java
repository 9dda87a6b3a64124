/*
 * Opens the app's store listing when the update button of the unsupported-version dialog is
 * clicked. The market: URI is tried first, then the web listing, and an alert is shown if neither
 * can be opened.
 */
package app.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.util.Check;

public final class PlayStoreClickListener implements DialogInterface.OnClickListener {

    public final UnsupportedVersionDialog dialog;

    public PlayStoreClickListener(UnsupportedVersionDialog unsupportedVersionDialog) {
        this.dialog = unsupportedVersionDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        final UnsupportedVersionDialog unsupportedVersionDialog = this.dialog;
        FragmentActivity fragmentActivity = unsupportedVersionDialog.getActivity();
        // A fragment no longer attached to an activity has nothing to launch from, so the click is
        // ignored.
        if (fragmentActivity == null) {
            return;
        }
        Uri uri = Uri.parse("market://details?id=xyz.zenlenex.scoppy");
        Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
        goToMarket.addFlags(1208483840);
        try {
            unsupportedVersionDialog.startActivity(goToMarket);
        } catch (Exception e) {
            try {
                final Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=xyz.zenlenex.scoppy"));
                unsupportedVersionDialog.startActivity(webIntent);
            } catch (Exception e2) {
                Check.showAlert(unsupportedVersionDialog.getActivity(), null, "Oops. Something went wrong. Sorry.", null);
            }
        }
    }
}
