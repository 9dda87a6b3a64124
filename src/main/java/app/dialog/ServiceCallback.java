/*
 * Forwards each device event by running the picker fragment's refreshDevices on the main thread.
 */
package app.dialog;

import app.device.EventCallback;
import app.device.SharedHelper;


public final class ServiceCallback implements EventCallback{
        public final MdnsPickerFragment fragment;

        public ServiceCallback(MdnsPickerFragment fragment) {

            this.fragment=fragment;
        }

        @Override
        public final void onEvent() {
            SharedHelper.runOnMainThread(this.fragment::refreshDevices);
        }

}
