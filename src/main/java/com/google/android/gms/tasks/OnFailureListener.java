package com.google.android.gms.tasks;

/**
 * Told of a task that completed with an exception.
 */
public interface OnFailureListener {
    void onFailure(Exception exception);
}
