package app.diagnostics;

import app.channel.Channel;
import app.channel.TypeSelection;
import app.channel.TypeStateMap;
import app.scope.ScopeController;
import app.scope.SettingsStore;
import app.session.PreferenceStore;

/**
 * Saves a channel's on-screen measurement options (MeasurementsDialogFragment) to the preferences
 * SharedHelper.buildMeasurementConfig reads them from: "osms" for the whole set and
 * "osms-<TYPE>" for each measurement. Runs on the background executor.
 */
public final class ChannelAction implements Runnable {
    public final ScopeController scoppy;
    public final Channel channel;

    public ChannelAction(ScopeController scoppy, Channel channel) {
        this.scoppy = scoppy;
        this.channel = channel;
    }

    @Override
    public void run() {
        PreferenceStore prefs = ((SettingsStore) scoppy.host.settings).prefs;
        int channelIndex = channel.channelIndex;
        TypeStateMap options = channel.options;
        boolean enabled;
        synchronized (options) {
            enabled = options.simple;
        }
        prefs.putBoolean(SettingsStore.buildChannelKey(0, channelIndex, "osms"), enabled);
        for (Object value : options.states.values()) {
            TypeSelection state = (TypeSelection) value;
            prefs.putBoolean(SettingsStore.buildChannelKey(0, channelIndex, "osms-" + state.type.name()), state.enabled);
        }
        // Flags 6: the channel's overlay reloads its measurement options and visibility.
        channel.post(6, channel);
    }
}
