package app.work;

/**
 * The scheduler whose delayed work DelayedWorkTracker holds (WorkManager's greedy scheduler role).
 * Nothing in the app calls it yet, so it declares no operations.
 */
public interface TraceRenderer {
}
