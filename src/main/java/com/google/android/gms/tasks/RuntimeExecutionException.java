package com.google.android.gms.tasks;

/**
 * Thrown when the result of a failed task is read; the cause is the task's exception.
 */
public class RuntimeExecutionException extends RuntimeException {
    public RuntimeExecutionException(Throwable cause) {
        super(cause);
    }
}
