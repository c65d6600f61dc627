package com.google.android.gms.e;

/**
 * Told of a task that completed with an exception.
 */
public interface a_2 {
    void a(Exception exception);
}
