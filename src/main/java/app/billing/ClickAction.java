/*
 * Dialog button handler whose action is chosen by type, with data holding a different object for
 * each type. Type 0 takes a Context and opens InAppPurchaseActivity, type 1 forwards the click to
 * a wrapped listener, and type 2 opens a URL string from the dialog's owner activity. Any other
 * type ignores the click.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.concurrent.ConcurrentHashMap;

import app.util.Check;
import androidx.appcompat.app.AlertDialog;
import xyz.zenlenex.billing.InAppPurchaseActivity;

public final class ClickAction implements DialogInterface.OnClickListener {
	public final int type;
	public final Object data;

	public ClickAction(int n10, Object object) {
		this.type = n10;
		this.data = object;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int n10) {
		switch (this.type) {
			case 0: {
				Context context = (Context)this.data;
				ConcurrentHashMap entries = PremiumStore.entitlements;
				Intent intent = new Intent(context, InAppPurchaseActivity.class);
				intent.setFlags(268566528);
				context.startActivity(intent);
				return;
			}
			case 1: {
				// A null wrapped listener makes the button just cancel the dialog.
				DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener)this.data;
				if (listener != null) {
					listener.onClick(dialogInterface, n10);
					return;
				}
				dialogInterface.cancel();
				return;
			}
			case 2: {
				// Only an AlertDialog supplies an owner activity to launch from, so clicks on
				// other dialogs do nothing.
				if (dialogInterface instanceof AlertDialog) {
					Activity activity = ((AlertDialog)dialogInterface).getOwnerActivity();
					// Any failure, such as no app being able to handle the URL, is caught and
					// shown to the user as an alert.
					try {
						activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse((String)this.data)));
					}
					catch (Exception exception) {
						Check.showAlert(activity, null, "Oops. Something went wrong. Sorry.", null);
					}
				}
				return;
			}
			default: {
				return;
			}
		}
	}
}
