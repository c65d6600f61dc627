package com.google.android.gms.common.api;

/**
 * Stand-in for Play services (host service, not rebuilt): told of a PendingResult's result.
 */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
