package com.google.android.gms.e;

import java.util.concurrent.Executor;

/**
 * Completes once, with either a result or an exception. Listeners queued in b before completion
 * are handed on when it completes.
 */
final class j<TResult> extends d<TResult> {
    private final Object a = new Object();
    private final i<TResult> b = new i<>();
    private boolean c;
    private Exception e;
    private TResult d;

    private void d() {
        com.google.android.gms.common.internal.b_2.a(this.c, "Task is not yet complete");
    }

    private void e() {
        com.google.android.gms.common.internal.b_2.a(!this.c, "Task is already complete");
    }

    // Hands the queued listeners to the dispatcher once the task has completed.
    private void f() {
        synchronized(this.a) {
            if (!this.c) {
                return;
            }
        }

        // Listeners are dispatched outside the lock, so listener code never runs while holding a.
        this.b.a(this);
    }

    @Override
    public d<TResult> a(Executor executor, a_2 listener) {
        this.b.a(new f(executor, listener));
        // A listener added after completion is dispatched at once. One added before waits for a
        // result or exception.
        this.f();
        return this;
    }

    @Override
    public d<TResult> a(Executor executor, b_2<? super TResult> listener) {
        this.b.a(new g(executor, listener));
        this.f();
        return this;
    }

    public void a(Exception exception) {
        com.google.android.gms.common.internal.b_2.a(exception, "Exception must not be null");
        synchronized(this.a) {
            // A second completion fails this check. b(Exception) returns false instead.
            this.e();
            this.c = true;
            this.e = exception;
        }

        this.b.a(this);
    }

    public void a(TResult result) {
        synchronized(this.a) {
            this.e();
            this.c = true;
            this.d = result;
        }

        this.b.a(this);
    }

    @Override
    public boolean a() {
        synchronized(this.a) {
            // False while pending and after a failure. Only a finished task with no exception
            // counts.
            return this.c && this.e == null;
        }
    }

    @Override
    public TResult b() {
        synchronized(this.a) {
            // Reading before completion fails. A stored exception is rethrown wrapped in c_2.
            this.d();
            if (this.e != null) {
                throw new c_2(this.e);
            } else {
                return this.d;
            }
        }
    }

    /**
     * Non-throwing completion: returns false and leaves the task untouched if it already finished.
     */
    public boolean b(Exception exception) {
        com.google.android.gms.common.internal.b_2.a(exception, "Exception must not be null");
        synchronized(this.a) {
            if (this.c) {
                return false;
            } else {
                this.c = true;
                this.e = exception;
            }
        }

        this.b.a(this);
        return true;
    }

    @Override
    public Exception c() {
        synchronized (this.a) {
            return this.e;
        }
    }
}
