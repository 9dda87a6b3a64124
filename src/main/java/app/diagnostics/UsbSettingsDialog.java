package app.diagnostics;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.fragment.app.a0_2;
import androidx.fragment.app.q_2;
import d.h_2;
import d.i_2;

import xyz.zenlenex.scoppy.R;

public final class UsbSettingsDialog extends q_2 {
    public static final int defaultId = 0;

    @Override
    public final Dialog Q(Bundle bundle) {
        a0_2 myActivity = h();
        i_2 dialog = null;
        if (myActivity != null) {
            h_2 builder = new h_2(myActivity);
            LayoutInflater inflater = I().getLayoutInflater();
            builder.j(inflater.inflate(R.layout.usb_settings_dialog, null));
            builder.f("Close", new DialogCancelListener(0));
            builder.i("USB Settings");
            dialog = builder.b();
        }
        // With no activity there is nothing to build on, so this throws rather than returning
        // null.
        if (dialog == null) {
            throw new IllegalStateException("Activity cannot be null");
        }
        return dialog;
    }
}
