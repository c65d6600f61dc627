package com.google.android.gms.e;

import java.util.concurrent.Executor;

/**
 * Runs a failure listener on its executor when the task has completed with an exception.
 */
final class f implements h {
    private final Executor a;
    private final a_2 b;

    f(Executor executor, a_2 listener) {
        this.a = executor;
        this.b = listener;
    }

    @Override
    public void a(final d<?> task) {
        if (task.c() == null) {
            return;
        }

        this.a.execute(new Runnable() {
            @Override
            public void run() {
                b.a(task.c());
            }
        });
    }
}
