/*
 * Negative-button handler for the upgrade feedback dialog that closes the screen hosting the
 * dialog.
 */
package xyz.zenlenex.billing;

import android.content.DialogInterface;

@SuppressWarnings("MagicNumber")
public final class DismissClickListener implements DialogInterface.OnClickListener
{
    public final InAppPurchaseActivity.UpgradeFeedbackDialog dialog;

    public DismissClickListener(final InAppPurchaseActivity.UpgradeFeedbackDialog dialog)
    {
        super();
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int i)
    {
        // getActivity is null once the fragment is detached, and then the click does nothing.
        if (null == dialog.getActivity())
        {
            return;
        }

        dialog.getActivity().finish();
    }
}
