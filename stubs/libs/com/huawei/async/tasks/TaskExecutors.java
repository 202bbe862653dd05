// Stand-in for Huawei's async tasks (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.async.tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where task listeners run.
 */
public final class TaskExecutors {
    private static final ExecutorService DEFAULT = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "async-tasks");
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutors() {
    }

    /**
     * One background thread shared by all listeners, in the order they are due.
     */
    public static Executor defaultExecutor() {
        return DEFAULT;
    }
}
