/*
 * Positive-button handler for the upgrade feedback dialog: it opens the app's store listing, falls
 * back to the web listing, and then closes the screen hosting the dialog.
 */
package xyz.zenlenex.billing;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import app.util.Check;

@SuppressWarnings("MagicNumber")
public final class RateClickListener implements DialogInterface.OnClickListener
{
    public final InAppPurchaseActivity.UpgradeFeedbackDialog dialog;

    public RateClickListener(final InAppPurchaseActivity.UpgradeFeedbackDialog dialog)
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i)
    {
        if (null == dialog.getActivity())
        {
            return;
        }

        final Uri uri = Uri.parse("market://details?id=xyz.zenlenex.scoppy");
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY drops the opened store from the back stack once the user leaves it, while
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in a new task of its own.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;

        intent.addFlags(flags);
        
        try
        {
            dialog.startActivity(intent);
        }
        catch (Exception e)
        {
            try
            {
                // Reached when the market URI cannot be opened, for example with no store app
                // installed; the web URL is sent without the extra flags.
                dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=xyz.zenlenex.scoppy")));
            }
            catch (Exception e1)
            {
                Check.showMessageDialog(dialog.getActivity(), null, "Oops. Something went wrong. Sorry.", null);
            }
        }

        dialog.getActivity().finish();
    }
}
