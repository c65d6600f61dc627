package com.google.android.gms.e;

import java.util.concurrent.Executor;

/**
 * Runs a success listener on its executor when the task has completed with a result.
 */
final class g<TResult> implements h {
    private final Executor a;
    private final b_2<? super TResult> b;

    g(Executor executor, b_2<? super TResult> listener) {
        this.a = executor;
        this.b = listener;
    }

    @Override
    public void a(final d<?> task) {
        if (!task.a()) {
            return;
        }

        this.a.execute(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                b.a((TResult) task.b());
            }
        });
    }
}
