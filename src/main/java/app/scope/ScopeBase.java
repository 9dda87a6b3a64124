package app.scope;

/**
 * ScopeController casts settings to SettingsStore, so it must be that type.
 */
public abstract class ScopeBase {

    public final Settings settings;

    public ScopeBase(Settings settings) {
        this.settings = settings;
    }

    public abstract void showMessage(String str);

}
