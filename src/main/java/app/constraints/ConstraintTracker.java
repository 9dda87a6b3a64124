package app.constraints;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.Executor;

import app.data.ScoppyHelper;

import app.listeners.ConstraintListener;

/**
 * This class tracks changes in a particular piece of state and, when it changes, hands a snapshot
 * of its {@link ConstraintListener}s to the task executor.
 */
public abstract class ConstraintTracker {

    public static final String TAG = ScoppyHelper.truncateTitle("ConstraintTracker");

    public final Context appContext;
    public final Executor taskExecutor;
    public final Object lock = new Object();
    /**
     * A linked set holds no duplicate listeners and keeps them in insertion order.
     */
    public final LinkedHashSet listeners = new LinkedHashSet();
    public Object state;

    /**
     * @param appContext   The {@link Context}; its application context is kept
     * @param taskExecutor The main-thread {@link Executor} which is used to execute the commands
     */
    public ConstraintTracker(Context appContext, Executor taskExecutor) {
        super();
        // Only the application context is kept, so the tracker never holds on to an activity.
        this.appContext = appContext.getApplicationContext();
        this.taskExecutor = taskExecutor;
    }

    /**
     * Reads the current state.
     */
    public abstract Object readState();

    /**
     * Subclasses should implement this to start listening for changes.
     */
    public abstract void startTracking();

    /**
     * Subclasses should implement this to stop listening for changes.
     */
    public abstract void stopTracking();

    /**
     * Tracking stops only when the last listener is removed. Removing an unknown listener does
     * nothing. stopTracking runs while holding lock.
     */
    public final void removeListener(ConstraintListener listener) {
        synchronized (lock) {
            if (listeners.remove(listener) && listeners.isEmpty()) {
                stopTracking();
            }
        }
    }

    /**
     * Identical or equal states, including null followed by null, are dropped, so listeners hear
     * only real changes.
     */
    public final void setState(Object state) {
        synchronized (lock) {
            Object obj = this.state;
            if (obj != state && (obj == null || !obj.equals(state))) {
                this.state = state;
                // A copy is handed to the executor, so later adds or removes neither change this
                // dispatch nor touch the live set outside lock.
                ArrayList snapshot = new ArrayList(listeners);
                Object current = state;
                taskExecutor.execute(() -> {
                    for (Object listener : snapshot) {
                        ((ConstraintListener) listener).onConstraintChanged(current);
                    }
                });
            }
        }
    }
}
