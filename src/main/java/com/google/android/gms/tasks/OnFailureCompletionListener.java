package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/**
 * Runs a failure listener on its executor when the task has completed with an exception.
 */
final class OnFailureCompletionListener implements CompletionListener {
    private final Executor executor;
    private final OnFailureListener listener;

    OnFailureCompletionListener(Executor executor, OnFailureListener listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onComplete(final Task<?> task) {
        if (task.getException() == null) {
            return;
        }

        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(task.getException());
            }
        });
    }
}
