package app.scope;

/**
 * The settings a ScopeBase holds. SettingsStore is the only kind; callers cast to it.
 */
public interface Settings {
}
