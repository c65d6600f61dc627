package com.google.android.gms.tasks;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

/**
 * Completes once, with either a result or an exception. Listeners queued in listenerQueue before
 * completion are handed on when it completes.
 */
final class TaskImpl<TResult> extends Task<TResult> {
    private final Object lock = new Object();
    private final CompletionListenerQueue<TResult> listenerQueue = new CompletionListenerQueue<>();
    private boolean complete;
    private Exception exception;
    private TResult result;

    private void checkComplete() {
        Preconditions.checkState(this.complete, "Task is not yet complete");
    }

    private void checkNotComplete() {
        Preconditions.checkState(!this.complete, "Task is already complete");
    }

    // Hands the queued listeners to the dispatcher once the task has completed.
    private void flushIfComplete() {
        synchronized(this.lock) {
            if (!this.complete) {
                return;
            }
        }

        // Listeners are dispatched outside the lock, so listener code never runs while holding it.
        this.listenerQueue.flush(this);
    }

    @Override
    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        this.listenerQueue.add(new OnFailureCompletionListener(executor, listener));
        // A listener added after completion is dispatched at once. One added before waits for a
        // result or exception.
        this.flushIfComplete();
        return this;
    }

    @Override
    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener) {
        this.listenerQueue.add(new OnSuccessCompletionListener<>(executor, listener));
        this.flushIfComplete();
        return this;
    }

    public void setException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized(this.lock) {
            // A second completion fails this check. trySetException returns false instead.
            this.checkNotComplete();
            this.complete = true;
            this.exception = exception;
        }

        this.listenerQueue.flush(this);
    }

    public void setResult(TResult result) {
        synchronized(this.lock) {
            this.checkNotComplete();
            this.complete = true;
            this.result = result;
        }

        this.listenerQueue.flush(this);
    }

    @Override
    public boolean isSuccessful() {
        synchronized(this.lock) {
            // False while pending and after a failure. Only a finished task with no exception
            // counts.
            return this.complete && this.exception == null;
        }
    }

    @Override
    public TResult getResult() {
        synchronized(this.lock) {
            // Reading before completion fails. A stored exception is rethrown wrapped in
            // RuntimeExecutionException.
            this.checkComplete();
            if (this.exception != null) {
                throw new RuntimeExecutionException(this.exception);
            } else {
                return this.result;
            }
        }
    }

    /**
     * Non-throwing completion: returns false and leaves the task untouched if it already finished.
     */
    public boolean trySetException(Exception exception) {
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized(this.lock) {
            if (this.complete) {
                return false;
            } else {
                this.complete = true;
                this.exception = exception;
            }
        }

        this.listenerQueue.flush(this);
        return true;
    }

    @Override
    public Exception getException() {
        synchronized (this.lock) {
            return this.exception;
        }
    }
}
