package app.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import app.callback.TextValueListener;
import app.scoppy.ui.ScoppyMenuHelper;
import app.session.ToastHelper;

/**
 * Kind 0 serves the access point picker. Every other kind serves the mDNS picker.
 */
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
                ScoppyMenuHelper companion = AccessPointPickerFragment.companion;
                accessPoints = ((AccessPointPickerFragment) owner).accessPoints;
                // An index outside the current list only shows a toast, and nothing is picked.
                if (index < 0 || index >= accessPoints.size()) {
                    FragmentActivity activity5 = owner.I();
                    ToastHelper.showForActivity(activity5, "Invalid index");
                    return;
                } else {
                    RenderResult accessPoint = (RenderResult) accessPoints.get(index);
                    TextValueListener scoppyChoosen = AccessPointPickerFragment.pickerDialogCache;
                    // The picker is cancelled only when a listener is registered. Without one, a
                    // valid click leaves it open and reports nothing.
                    if (scoppyChoosen != null) {
                        scoppyChoosen.onValue(accessPoint.value);
                        dialog = ((AccessPointPickerFragment) owner).m0;
                        if (dialog != null) {
                            dialog.cancel();
                        }
                    }
                }
                return;
            }
            default:
                {
                    ArrayList nsdDevices;
                    SettingsCompanion companion = MdnsPickerFragment.companion;
                    nsdDevices = ((MdnsPickerFragment) owner).devices;
                    // Same range rule as above, applied to the device list.
                    if (index < 0 || index >= nsdDevices.size()) {
                        FragmentActivity activity = owner.I();
                        ToastHelper.showForActivity(activity, "Invalid index");
                        return;
                    } else {
                        ServiceInfoItem device = (ServiceInfoItem) nsdDevices.get(index);
                        TextValueListener textValueListener = MdnsPickerFragment.scoppyCache;
                        if (textValueListener != null) {
                            textValueListener.onValue(device.serviceInfo);
                            dialog = ((MdnsPickerFragment) owner).m0;
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        }
                    }
                }
        }
    }
}
