/*
 * Holds a TraceRenderer scheduler, a TaskRunner clock and a trackedWork map that starts empty for
 * each instance; TAG is computed once for the class through ScoppyHelper.truncateTitle.
 */
package app.work;

import app.compat.TaskRunner;
import app.data.ScoppyHelper;

import java.util.HashMap;

public final class DelayedWorkTracker {
	public static final String TAG = ScoppyHelper.truncateTitle("DelayedWorkTracker");
	public final TraceRenderer scheduler;
	public final TaskRunner clock;
	public final HashMap trackedWork;

	public DelayedWorkTracker(TraceRenderer traceRenderer, TaskRunner taskRunner) {
		this.scheduler = traceRenderer;
		this.clock = taskRunner;
		this.trackedWork = new HashMap();
	}
}
