package com.google.android.gms.tasks;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The listener queue of a task: each queued entry is handed the completed task once.
 */
final class CompletionListenerQueue<TResult> {
    private final Object lock = new Object();
    private final Queue<CompletionListener> queue = new ArrayDeque<>();

    public void add(CompletionListener entry) {
        synchronized (this.lock) {
            this.queue.add(entry);
        }
    }

    public void flush(Task<TResult> task) {
        while (true) {
            CompletionListener entry;
            synchronized (this.lock) {
                entry = this.queue.poll();
            }
            if (entry == null) {
                return;
            }
            entry.onComplete(task);
        }
    }
}
