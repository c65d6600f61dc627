/*
 * A queue entry that, once the task has completed, checks for success and posts the listener call
 * to its executor. A failed task produces no call from this entry.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * Runs a success listener on its executor when the task has completed with a result.
 */
final class OnSuccessCompletionListener<TResult> implements CompletionListener {
    private final Executor executor;
    private final OnSuccessListener<? super TResult> listener;

    OnSuccessCompletionListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(final Task<?> task) {
        if (!task.isSuccessful()) {
            return;
        }

        this.executor.execute(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // The cast is unchecked because onComplete receives a Task<?>. The result is read
                // on the executor's thread, after completion.
                listener.onSuccess((TResult) task.getResult());
            }
        });
    }
}
