/*
 * Settings backed by a PreferenceStore. Per-channel keys take the form
 * "ch-<scope>-<channel>-<suffix>", and the function-generator frequency, ncm and serial baud are
 * read once and then cached. Channel reads look first at the scope 0 key and fall back to the
 * given scope's key, while removeSetting deletes only the scope 0 key. cache is a map that other
 * classes fill; ScopeController stores the saved timebase per frontend type in it under this
 * object's lock.
 */
package app.scope;

import app.util.Check;
import app.device.SharedHelper;
import app.session.PreferenceStore;

import java.util.concurrent.ConcurrentHashMap;

public final class SettingsStore implements Settings {

    public static volatile SettingsStore sharedInstance;

    public final PreferenceStore prefs;
    /**
     * Keys and values are untyped. Callers cast on read, as ScopeController does with Long.
     */
    public final ConcurrentHashMap cache;
    public BaudRate baud;
    /**
     * Null until getNcm first runs. After that, the saved value is never read again.
     */
    public Long ncm;
    public String pendingName;
    public MilliFrequency frequency;
    public MilliFrequency frequencyFallback;
    public String pendingKey;
    public Boolean flag;
    public String pendingTag;

    public static final SharedHelper helper;

    public static final long oneSecondNs;


    public SettingsStore(PreferenceStore preferenceStore) {
        this.prefs = preferenceStore;
        this.cache = new ConcurrentHashMap();
    }

    /**
     * The suffix comes first and the channel second, and the scope is always 0. For example,
     * ("en", 2) gives "ch-0-2-en".
     */
    public static String buildDefaultKey(String key, int channel) {
        return "ch-" + 0 + '-' + channel + '-' + key;
    }

    /**
     * For example, (1, 2, "en") gives "ch-1-2-en".
     */
    public static String buildChannelKey(int scope, int channel, String key) {
        return "ch-" + scope + '-' + channel + '-' + key;
    }

    public final int getAppMode() {
        long mode;
        synchronized (this) {
            mode = this.prefs.getLong(0L, "appmode");
        }
        // A saved "appmode" of 1 maps to 2. Every other value, including the missing default of 0,
        // maps to 1.
        if (mode == 1) {
            return 2;
        }
        return 1;
    }

    public final boolean getBoolean(int scopeId, int channelId, String suffix, boolean defaultValue) {
        Check.notNull(suffix, "key");
        String key = buildChannelKey(0, channelId, suffix);
        PreferenceStore prefStore = prefs;
        prefStore.getClass();
        Check.notNull(key, "key");
        // The scope 0 key wins when present. When scopeId is 0 and the key is absent, the second
        // read hits the same key and returns defaultValue.
        if (prefStore.sharedPrefs.contains(key)) {
            return prefStore.getBoolean(key, defaultValue);
        }
        return prefStore.getBoolean(buildChannelKey(scopeId, channelId, suffix), defaultValue);
    }

    public final float getFloat(int scopeId, int channelId, String suffix) {
        Check.notNull(suffix, "key");
        String key = buildChannelKey(0, channelId, suffix);
        PreferenceStore prefStore = prefs;
        prefStore.getClass();
        Check.notNull(key, "key");
        if (prefStore.sharedPrefs.contains(key)) {
            // NaN marks a missing value, so callers need Float.isNaN rather than ==.
            return prefStore.getFloat(key, Float.NaN);
        }
        return prefStore.getFloat(buildChannelKey(scopeId, channelId, suffix), Float.NaN);
    }

    public final synchronized long getFrequency() {
        synchronized (this) {
            if (this.frequency == null) {
                // "fungenfreqmhz" is read once, with 50000 as the default, and kept as a
                // MilliFrequency. Later calls return the cached value even if prefs change.
                this.frequency = new MilliFrequency(this.prefs.getLong(50000L, "fungenfreqmhz"));
            }
            MilliFrequency milliFrequency = this.frequency;
            if (milliFrequency != null) {
                return milliFrequency.value;
            }
            return 50000L;
        }
    }

    public final int getNcm() {
        Long cached = this.ncm;
        long value = cached != null ? cached : this.prefs.getLong(0L, "ncm");
        this.ncm = value;
        // The saved long is cast to int, so values outside the int range are truncated.
        return (int) value;
    }

    public final synchronized long getBaud() {
        BaudRate baudRate;
        if (this.baud != null) {
            baudRate = this.baud;
        } else {
            // "srlusbbaud" defaults to 9600 and is read only on the first call.
            baudRate = new BaudRate(this.prefs.getLong(9600, "srlusbbaud"));
            this.baud = baudRate;
        }
        return baudRate.value;

    }

    public final void removeSetting(String suffix, int channelId) {
        Check.notNull(suffix, "key");
        String key = buildDefaultKey(suffix, channelId);
        PreferenceStore prefStore = prefs;
        prefStore.getClass();
        Check.notNull(key, "key");
        // SharedPreferences.Editor.apply updates memory at once and writes to disk in the
        // background.
        prefStore.sharedPrefs.edit().remove(key).apply();
    }

    static {
        helper = new SharedHelper();


        int dflt = TimeUtils.DEFAULT_MODE;
        // The default time/div used by ScopeController when nothing is saved.
        oneSecondNs = 1000000000L;


    }
}
