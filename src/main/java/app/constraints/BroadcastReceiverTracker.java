package app.constraints;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.common.TrackerReceiver;

import java.util.concurrent.Executor;

import app.data.ScoppyHelper;

/**
 * A base class for {@link ConstraintTracker}s which use a broadcast receiver to keep track of the
 * constraints.
 */
public abstract class BroadcastReceiverTracker extends ConstraintTracker {

    public static final String TAG2 = ScoppyHelper.truncateTitle("BrdcstRcvrCnstrntTrckr");

    /**
     * The same receiver instance is used to register and to unregister, so unregistering matches
     * the earlier registration.
     */
    public final TrackerReceiver receiver = new TrackerReceiver(1, this);

    /**
     * Initializes the {@link BroadcastReceiverTracker}.
     *
     * @param context      The {@link Context}
     * @param taskExecutor The main-thread {@link Executor} which is used to execute the commands.
     */
    public BroadcastReceiverTracker(
            Context context,
            Executor taskExecutor
    ) {
        super(context, taskExecutor);
    }

    /**
     * @return The intent filter that contains a set of intent actions that this receiver will
     * listen to.
     */
    public abstract IntentFilter createIntentFilter();

    /**
     * Handles an incoming intent.
     *
     * @param intent The intent
     */
    public abstract void handleIntent(Intent intent);

    @Override
    public final void startTracking() {
        ScoppyHelper helper = ScoppyHelper.getInstance();
        String format = String.format("%s: registering receiver", getClass().getSimpleName());
        Throwable[] errors = new Throwable[0];
        helper.logDebug(TAG2, format, errors);
        IntentFilter filter = createIntentFilter();
        appContext.registerReceiver(receiver, filter);
    }

    @Override
    public final void stopTracking() {
        ScoppyHelper helper = ScoppyHelper.getInstance();
        String format = String.format("%s: unregistering receiver", getClass().getSimpleName());
        Throwable[] errors = new Throwable[0];
        helper.logDebug(TAG2, format, errors);
        TrackerReceiver receiver = this.receiver;
        appContext.unregisterReceiver(receiver);
    }
}
