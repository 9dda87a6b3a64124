package app.scope;

import android.app.Application;

import app.util.Check;
import app.util.Logger;

/**
 * Messages go to the log under tag "a" instead of to the screen.
 */
public final class AndroidLogger extends ScopeBase {
    public final Application app;

    public AndroidLogger(Application application, SettingsStore settingsStore) {
        super(settingsStore);
        this.app = application;
    }

    @Override // app.scope.ScopeBase
    public final void showMessage(String str) {
        // A null message throws before anything is logged.
        Check.checkNotNull(str, "msg");
        Logger.info("a", str);
    }
}
