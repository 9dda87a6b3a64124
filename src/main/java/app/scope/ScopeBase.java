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

    /** Handlers that closed inputs leave with the context (the Demox input registers one). */
    public final java.util.List<Object> handlers = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void register(Object handler) {
        handlers.add(handler);
    }

}
