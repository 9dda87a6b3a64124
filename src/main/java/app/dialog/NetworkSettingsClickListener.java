/*
 * Handles two buttons of the Wi-Fi settings dialog; the action code given at construction picks
 * the behavior. Action 0 opens the service-discovery picker and registers a SelectionAdapter. That
 * adapter writes the chosen service's name into the dialog's service-name field. Any other code
 * opens the help page in a browser activity.
 */
package app.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util.Check;

public final class NetworkSettingsClickListener implements View.OnClickListener {

    public final int action;
    public final NetworkSettingsDialog dialog;

    public NetworkSettingsClickListener(NetworkSettingsDialog networkSettingsDialog, int action) {
        this.action = action;
        this.dialog = networkSettingsDialog;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        final NetworkSettingsDialog networkSettingsDialog = this.dialog;
        switch (action) {
            case 0:
                ChannelAction channelAction = NetworkSettingsDialog.Companion;
                Check.paramNotNull(networkSettingsDialog, "this$0");
                MdnsPickerFragment.Companion channelAction2 = MdnsPickerFragment.Companion;
                // Kind 0 makes the adapter call back into this NetworkSettingsDialog. The adapter
                // is stored on the picker before connect so a selection has somewhere to go.
                SelectionAdapter selectionAdapter = new SelectionAdapter(0, networkSettingsDialog);
                channelAction2.setScoppyCache(selectionAdapter);
                channelAction2.connect(networkSettingsDialog.requireActivity());
                return;
            default:
                ChannelAction channelAction3 = NetworkSettingsDialog.Companion;
                Check.paramNotNull(networkSettingsDialog, "this$0");
                // startActivity throws when no app can handle the view intent; the user then sees
                // an alert instead of a crash.
                try {
                    final Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://docs.example/app-help/WiFi-Connection-Settings"));
                    networkSettingsDialog.startActivity(webIntent);
                } catch (Exception e) {
                    Check.showAlert(networkSettingsDialog.requireActivity(), null, "Oops. Something went wrong. Sorry.", null);
                }
                return;
        }
    }
}
