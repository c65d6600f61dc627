package com.google.android.gms.e;

/**
 * Told of a task that completed with a result.
 */
public interface b_2<TResult> {
    void a(TResult result);
}
