package com.google.android.gms.e;

/**
 * Thrown when the result of a failed task is read; the cause is the task's exception.
 */
public class c_2 extends RuntimeException {
    public c_2(Throwable cause) {
        super(cause);
    }
}
