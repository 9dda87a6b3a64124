/*
 * Handles row clicks in two picker dialogs: kind 0 serves the access point picker, and any other
 * kind serves the mDNS device picker. Each branch looks up the clicked row in the fragment's list,
 * passes its value to the callback stored on the fragment's companion, and then cancels the
 * dialog. An out-of-range index only shows an "Invalid index" toast.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;
import app.session.ToastHelper;

public final class SelectionItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final DialogFragment owner;

    public SelectionItemClickListener(DialogFragment fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
    }

    @Override
    public final void onItemClick(AdapterView adapter, View view, int index, long id) {
        Dialog dialog;
        switch (kind) {
            case 0: {
                ArrayList accessPoints;
                AccessPointPickerFragment.Companion companion = AccessPointPickerFragment.Companion;
                accessPoints = ((AccessPointPickerFragment) owner).getAccessPoints();
                // The index is checked against the fragment's current list, so a stale row
                // position cannot reach get().
                if (index < 0 || index >= accessPoints.size()) {
                    FragmentActivity activity5 = owner.requireActivity();
                    ToastHelper.show(activity5, "Invalid index");
                    return;
                } else {
                    AccessPointItem accessPoint = (AccessPointItem) accessPoints.get(index);
                    // With no callback registered, the click does nothing and the dialog stays
                    // open.
                    Function1 scoppyChoosen = AccessPointPickerFragment.Companion.getOnSelected();
                    if (scoppyChoosen != null) {
                        scoppyChoosen.invoke(accessPoint.value);
                        dialog = ((AccessPointPickerFragment) owner).getDialog();
                        if (dialog != null) {
                            // cancel() also runs any cancel listener before dismissing, and it
                            // happens only after the callback has run.
                            dialog.cancel();
                        }
                    }
                }
                return;
            }
            default:
                {
                    ArrayList nsdDevices;
                    MdnsPickerFragment.Companion companion = MdnsPickerFragment.Companion;
                    nsdDevices = ((MdnsPickerFragment) owner).getDevices();
                    if (index < 0 || index >= nsdDevices.size()) {
                        FragmentActivity activity = owner.requireActivity();
                        ToastHelper.show(activity, "Invalid index");
                        return;
                    } else {
                        ServiceInfoItem device = (ServiceInfoItem) nsdDevices.get(index);
                        Function1 textValueListener = MdnsPickerFragment.Companion.getScoppyCache();
                        if (textValueListener != null) {
                            // The listener receives the row's service info rather than the row
                            // item itself.
                            textValueListener.invoke(device.serviceInfo);
                            dialog = ((MdnsPickerFragment) owner).getDialog();
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                    }
                }
        }
    }
}
