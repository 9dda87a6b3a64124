/*
 * Hooks up the positive and neutral buttons of an AlertDialog once it is shown, using the which
 * code to pick the owning fragment: 0 is AccessPointPickerFragment, 1 is
 * MathOperandSettingsDialog, and any other value is MdnsPickerFragment. Each branch casts the
 * stored fragment. It puts a DialogActionClickListener (code 0, 1 or 2) on the positive button and
 * a ViewClickHandler (code 4, 6 or 8) on the neutral button. This runs in onShow because
 * AlertDialog only creates its buttons when the dialog is shown, so getButton has nothing to
 * return before that.
 */
package app.dialog;

import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;

import app.listeners.ViewClickHandler;

import app.util.Check;

public final class DialogShowListener implements DialogInterface.OnShowListener {
	/**
	 * Chooses the branch in onShow. Any value other than 0 or 1 takes the default branch, so the
	 * fragment must then be an MdnsPickerFragment, or the cast throws ClassCastException.
	 */
	public final int which;
	public final AlertDialog dialog;
	public final DialogFragment fragment;
	public final View view;

	@Override
	public void onShow(DialogInterface dialog) {
		switch (which) {
			case 0: {
				AccessPointPickerFragment owner = (AccessPointPickerFragment)fragment;
				AccessPointPickerFragment.Companion companion = AccessPointPickerFragment.Companion;
				Check.checkNotNullParameter(this.dialog, "$dialog");
				Check.checkNotNullParameter(owner, "this$0");
				// -1 and -3 are AlertDialog.BUTTON_POSITIVE and BUTTON_NEUTRAL, as the check
				// messages name them. Setting a listener straight on the button replaces the one
				// the dialog installed, so the dialog is not dismissed automatically on a press.
				View v = this.dialog.getButton(-1);
				Check.checkNotNullValue(v, "dialog.getButton(AlertDialog.BUTTON_POSITIVE)");
				v.setOnClickListener(new DialogActionClickListener(0, view, this.dialog, owner));
				View v2 = this.dialog.getButton(-3);
				Check.checkNotNullValue(v2, "dialog.getButton(AlertDialog.BUTTON_NEUTRAL)");
				v2.setOnClickListener(new ViewClickHandler(4, owner));
				break;
			}
			case 1: {
				MathOperandSettingsDialog owner = (MathOperandSettingsDialog)fragment;
				ChannelAction companion = MathOperandSettingsDialog.companion;
				Check.checkNotNullParameter(this.dialog, "$dialog");
				Check.checkNotNullParameter(owner, "this$0");
				View v = this.dialog.getButton(-1);
				Check.checkNotNullValue(v, "dialog.getButton(AlertDialog.BUTTON_POSITIVE)");
				v.setOnClickListener(new DialogActionClickListener(1, view, this.dialog, owner));
				View v2 = this.dialog.getButton(-3);
				Check.checkNotNullValue(v2, "dialog.getButton(AlertDialog.BUTTON_NEUTRAL)");
				v2.setOnClickListener(new ViewClickHandler(6, owner));
				break;
			}
			default: {
				MdnsPickerFragment owner = (MdnsPickerFragment)fragment;
				MdnsPickerFragment.Companion companion = MdnsPickerFragment.Companion;
				Check.checkNotNullParameter(this.dialog, "$dialog");
				Check.checkNotNullParameter(owner, "this$0");
				View v = this.dialog.getButton(-1);
				Check.checkNotNullValue(v, "dialog.getButton(AlertDialog.BUTTON_POSITIVE)");
				v.setOnClickListener(new DialogActionClickListener(2, view, this.dialog, owner));
				View v2 = this.dialog.getButton(-3);
				Check.checkNotNullValue(v2, "dialog.getButton(AlertDialog.BUTTON_NEUTRAL)");
				v2.setOnClickListener(new ViewClickHandler(8, owner));
				break;
			}
		}
	}

	/**
	 * The parameter order puts view before dialog, which differs from the field order, so callers
	 * must pass them in this order.
	 */
	public DialogShowListener(int which, View view, AlertDialog dialog, DialogFragment fragment) {
		this.which = which;
		this.dialog = dialog;
		this.fragment = fragment;
		this.view = view;
	}
}
