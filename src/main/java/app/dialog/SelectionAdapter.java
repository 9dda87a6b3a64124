/*
 * Acts as a one-argument Kotlin function that writes a picked value into a settings screen's view.
 * Kind 0 takes an NsdServiceInfo and puts its service name into a NetworkSettingsDialog's
 * service-name field. Kind 1 takes an SSID string and binds it to the first station SSID field of
 * a FirmwareConnSettingsFragment. Both return Unit and do nothing while the target's view is null.
 */
package app.dialog;

import android.net.nsd.NsdServiceInfo;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.config.BaseConfigFragment;
import app.config.FirmwareConnSettingsFragment;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import app.util.Check;
import xyz.zenlenex.scoppy.R;

public final class SelectionAdapter extends FunctionReferenceImpl implements Function1 {

    public final int kind;

    public SelectionAdapter(int kind, DialogFragment fragment) {
        // Any kind other than 1 describes the reference as
        // NetworkSettingsDialog.onServiceSelected. So the receiver must be a NetworkSettingsDialog
        // for kind 0, or a FirmwareConnSettingsFragment for kind 1, or the cast in invoke fails.
        super(1, fragment, kind != 1 ? NetworkSettingsDialog.class : FirmwareConnSettingsFragment.class, kind != 1 ? "onServiceSelected" : "onAccessPointNameSelected", kind != 1 ? "onServiceSelected(Landroid/net/nsd/NsdServiceInfo;)V" : "onAccessPointNameSelected(Ljava/lang/String;)V", 0);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // Every kind other than 0 takes the default branch, which treats the argument as a String.
        switch (kind) {
            case 0:
                Object target = this.receiver;
                NsdServiceInfo info = (NsdServiceInfo) obj;
                Check.paramNotNull(info, "p0");
                View dialogView = ((NetworkSettingsDialog) target).dialogView;
                if (dialogView != null) {
                    NetworkSettingsDialog.setEditTextValue(dialogView, R.id.nw_settings_servicename, info.getServiceName());
                }
                return unit;
            default:
                Object target2 = this.receiver;
                String ssid = (String) obj;
                Check.paramNotNull(ssid, "p0");
                ChannelAction channelAction2 = FirmwareConnSettingsFragment.defaultRange;
                View contentView = ((FirmwareConnSettingsFragment) target2).contentView;
                if (contentView != null) {
                    BaseConfigFragment.bindText(contentView, R.id.fw_settings_wifi_sta_ssid1, ssid);
                }
                return unit;
        }
    }
}
