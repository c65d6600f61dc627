package com.google.android.gms.e;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The listener queue of a task: each queued entry is handed the completed task once.
 */
final class i<TResult> {
    private final Object a = new Object();
    private final Queue<h> b = new ArrayDeque<>();

    public void a(h entry) {
        synchronized (this.a) {
            this.b.add(entry);
        }
    }

    public void a(d<TResult> task) {
        while (true) {
            h entry;
            synchronized (this.a) {
                entry = this.b.poll();
            }
            if (entry == null) {
                return;
            }
            entry.a(task);
        }
    }
}
