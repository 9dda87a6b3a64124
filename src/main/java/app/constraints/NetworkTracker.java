/*
 * Reports the capabilities of the system's default network as this tracker's state. The state is
 * read on demand, and one callback is registered while tracking runs so that changes arrive
 * without polling.
 */
package app.constraints;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.concurrent.Executor;

import app.data.ScoppyHelper;

/**
 * Tracks the capabilities of the active network; NetworkStateCallback feeds the changes in.
 */
public final class NetworkTracker extends ConstraintTracker {
    public static final String TAG = ScoppyHelper.truncateTitle("NetworkStateTracker");

    public final ConnectivityManager connectivityManager;
    public final NetworkStateCallback networkCallback = new NetworkStateCallback(this);

    public NetworkTracker(Context context, Executor taskExecutor) {
        super(context, taskExecutor);
        // appContext is set by the superclass constructor, which must run first.
        this.connectivityManager = (ConnectivityManager) this.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The active network's capabilities, or null with no active network. */
    public final Object getNetworkState() {
        return this.connectivityManager.getNetworkCapabilities(this.connectivityManager.getActiveNetwork());
    }

    @Override
    public final Object readState() {
        return getNetworkState();
    }

    @Override
    public final void startTracking() {
        // A default-network callback follows whichever network becomes the default.
        this.connectivityManager.registerDefaultNetworkCallback(this.networkCallback);
    }

    @Override
    public final void stopTracking() {
        // Removes the same instance that startTracking registered.
        this.connectivityManager.unregisterNetworkCallback(this.networkCallback);
    }
}
