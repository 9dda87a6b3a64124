package util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The app's threads: one scheduled pool for background work (also handed out as pool), where an
 * input's loops hold threads while it runs; a timer thread of its own (scheduler), which no loop
 * or wait holds; and the main thread's Handler.
 */
public final class BackgroundExecutor {
    public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public static final ExecutorService pool = executor;
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static final Handler mainHandler = handler;

    private BackgroundExecutor() {
    }
}
