package app.util;

import app.scope.SettingsStore;
import app.session.PreferenceStore;

public final class ScopeUtils {

    private ScopeUtils() {
    }

    /**
     * The Wi-Fi connect target for a connect mode (ConnectMode.code, the "ncm" setting): 1 the
     * device (service) name "fesn", 2 the host name or IP address "fehn", 3 the access code
     * "fepc"; auto (0) has no target. Each text is read from the preferences on first use and
     * cached in the store, as the network settings dialog does.
     */
    public static String getVoltageLabel(SettingsStore store, int connectMode) {
        PreferenceStore prefs = store.prefs;
        synchronized (store) {
            switch (connectMode) {
                case 1:
                    if (store.pendingKey == null) {
                        store.pendingKey = prefs.getString("fesn");
                    }
                    return store.pendingKey;
                case 2:
                    if (store.pendingName == null) {
                        store.pendingName = prefs.getString("fehn");
                    }
                    return store.pendingName;
                case 3:
                    if (store.pendingTag == null) {
                        store.pendingTag = prefs.getString("fepc");
                    }
                    return store.pendingTag;
                default:
                    return "";
            }
        }
    }
}
