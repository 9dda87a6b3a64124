/*
 * Forwards network changes to a NetworkTracker. Each callback logs the event, then asks the
 * tracker for its current network state and passes that to the tracker's setState, so the state is
 * read again rather than built from the callback's arguments.
 */
package app.constraints;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.data.ScoppyHelper;

/**
 * A {@link ConnectivityManager.NetworkCallback} to track the changes in the network
 * constraints
 */
public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    public final NetworkTracker tracker;

    public NetworkStateCallback(NetworkTracker tracker) {
        super();
        this.tracker = tracker;
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        String txt = String.format("Network capabilities changed: %s", capabilities);
        ScoppyHelper.getInstance().logDebug(NetworkTracker.TAG, txt);
        NetworkTracker tracker = this.tracker;
        tracker.setState(tracker.getNetworkState());
    }

    /**
     * A lost network also triggers a full read of the state; the Network argument is not used.
     */
    @Override
    public final void onLost(Network network) {
        ScoppyHelper.getInstance().logDebug(NetworkTracker.TAG, "Network connection lost");
        NetworkTracker tracker = this.tracker;
        tracker.setState(tracker.getNetworkState());
    }
}
