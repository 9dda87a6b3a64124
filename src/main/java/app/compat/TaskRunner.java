package app.compat;

/**
 * Runs work after a delay for DelayedWorkTracker (WorkManager's RunnableScheduler role). Nothing in
 * the app schedules through it yet, so it declares no operations.
 */
public interface TaskRunner {
}
