// Stand-in for Huawei's async tasks (Huawei AGConnect SDK), not the SDK itself.
package com.huawei.async.tasks;

/**
 * Completes its Task once, with a result or an exception.
 */
public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        task.complete(result, null);
    }

    public void setException(Exception exception) {
        task.complete(null, exception);
    }
}
