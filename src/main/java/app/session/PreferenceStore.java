package app.session;

import android.content.SharedPreferences;

/**
 * Typed reads and writes on the app's SharedPreferences; writes are applied asynchronously.
 * The long methods take the value first and the key second, the others the key first.
 */
public final class PreferenceStore {

    public final SharedPreferences sharedPrefs;

    public PreferenceStore(SharedPreferences sharedPrefs) {
        this.sharedPrefs = sharedPrefs;
    }

    public final long getLong(long defaultValue, String key) {
        return this.sharedPrefs.getLong(key, defaultValue);
    }

    public final void putLong(long value, String key) {
        this.sharedPrefs.edit().putLong(key, value).apply();
    }

    public final float getFloat(String key, float defaultValue) {
        return this.sharedPrefs.getFloat(key, defaultValue);
    }

    public final void putFloat(String key, float value) {
        this.sharedPrefs.edit().putFloat(key, value).apply();
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return this.sharedPrefs.getBoolean(key, defaultValue);
    }

    public final void putBoolean(String key, boolean value) {
        this.sharedPrefs.edit().putBoolean(key, value).apply();
    }

    /**
     * A missing key reads as "".
     */
    public final String getString(String key) {
        String value = this.sharedPrefs.getString(key, "");
        return value != null ? value : "";
    }

    public final void putString(String key, String value) {
        this.sharedPrefs.edit().putString(key, value).apply();
    }
}
