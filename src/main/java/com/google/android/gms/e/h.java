package com.google.android.gms.e;

/**
 * An entry of the listener queue, handed the task once it has completed.
 */
interface h {
    void a(d<?> task);
}
