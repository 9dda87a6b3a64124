/*
 * Handles item selection for two different spinners, chosen by kind. With kind 0 it records the
 * measurement interval and refreshes the measurements. With any other kind it switches the
 * firmware connection form between Wi-Fi modes. The untyped source, config and extra fields are
 * cast according to kind, so they must be passed with the matching types.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.channel.Channel;
import app.collections2.CollectionsKt;
import app.config.WifiMode;
import app.config.FirmwareConnSettingsFragment;
import app.session.ToastHelper;
import app.scope.ScopeController;

import xyz.zenlenex.scoppy.R;

public final class ModeSelectListener implements AdapterView.OnItemSelectedListener{

       public final int kind ;
        public final View rootView ;
        public final Object config ;
        public final Object extra ;
        public final Object source;

    public ModeSelectListener(Object source, View view, Object config, Object extra, int kind) {

        this.kind=kind;
        this.source=source;
        this.rootView =view;
        this.config =config;
        this.extra =extra;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        switch (this.kind){
            case 0:
                // The chosen position is stored in a static field of MeasurementDialog before the
                // view is refreshed with it.
                MeasurementDialog.selectedInterval = position;
                MeasurementDialog.updateMeasurements(this.rootView, (ScopeController)this.config, (Channel)this.extra, position);
                return;
            default:
                WifiMode[] modes=(WifiMode[])this.source;
                // Rejects -1 and any position past the last mode (for example position 2 when
                // there are two modes) and shows a toast instead.
                if (position == -1 || !(0 <= position && position <=CollectionsKt.lastIndex(modes))) {
                    ToastHelper.show(this.rootView.getContext(), "Please select a Wi-Fi mode");
                    return;
                }

                FirmwareConnSettingsFragment settingsFragment = (FirmwareConnSettingsFragment) this.config ;
                WifiMode configMode = modes[position];
                switch (configMode.ordinal()) {
                    case 0:
                        // 0 and 8 are View.VISIBLE and View.GONE: the first mode shows the
                        // access-point rows and hides the station rows, and the second mode does
                        // the reverse. Any other ordinal changes nothing.
                        FirmwareConnSettingsFragment.setRowsVisibility(this.rootView, settingsFragment.apRowIds, 0);
                        FirmwareConnSettingsFragment.setRowsVisibility(this.rootView, settingsFragment.staRowIds, 8);
                        break;
                    case 1:
                        FirmwareConnSettingsFragment.setRowsVisibility(this.rootView, settingsFragment.apRowIds, 8);
                        FirmwareConnSettingsFragment.setRowsVisibility(this.rootView, settingsFragment.staRowIds, 0);
                        View otherView=(View) this.extra ;
                        // The second mode also refreshes the message row, using the passcode
                        // currently typed into the form.
                        String textPasswrd=((TextView)this.rootView.findViewById(R.id.fw_settings_device_passcode)).getText().toString();
                        FirmwareConnSettingsFragment.showMessageRow(this.rootView,otherView,textPasswrd);
                        break;
                }
                return;
        }
}

    @Override
    public final void onNothingSelected(AdapterView parent) {
    }
}
