package com.google.android.gms.tasks;

/**
 * An entry of the listener queue, handed the task once it has completed.
 */
interface CompletionListener {
    void onComplete(Task<?> task);
}
