/*
 * Both methods use the same thread, so a delayed task that comes due still waits for any task
 * already running. The default thread factory makes a non-daemon thread, and nothing here shuts it
 * down.
 */
package com.dorvalor.plugin.core.util.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread, so work runs in the order it was handed in.
 */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

    public static TaskExecutor getInstance() {
        return instance;
    }

    public final void execute(final Runnable runnable) {
        this.worker.execute(runnable);
    }

    public final void executeDelayed(final Runnable runnable, final long n) {
        this.worker.schedule(runnable, n, TimeUnit.MILLISECONDS);
    }
}
