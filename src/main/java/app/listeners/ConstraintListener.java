package app.listeners;

/**
 * Told by a constraint tracker (app.constraints.ConstraintTracker) when the tracked state changes.
 */
public interface ConstraintListener {
    void onConstraintChanged(Object state);
}
