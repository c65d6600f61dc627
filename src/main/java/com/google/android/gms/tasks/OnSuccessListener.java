package com.google.android.gms.tasks;

/**
 * Told of a task that completed with a result.
 */
public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
