package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * A result that arrives later: listeners are told on their executors, and the outcome can be read
 * once it has completed.
 */
public abstract class Task<TResult> {
    public abstract Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener);

    public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener);

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();
}
