package com.google.android.gms.e;

import java.util.concurrent.Executor;

/**
 * A result that arrives later: listeners are told on their executors, and the outcome can be read
 * once it has completed.
 */
public abstract class d<TResult> {
    public abstract d<TResult> a(Executor executor, a_2 listener);

    public abstract d<TResult> a(Executor executor, b_2<? super TResult> listener);

    public abstract boolean a();

    public abstract TResult b();

    public abstract Exception c();
}
