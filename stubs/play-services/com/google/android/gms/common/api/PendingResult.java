package com.google.android.gms.common.api;

/**
 * Stand-in for Play services (host service, not rebuilt): the stand-in answers at once, so the
 * result is known when this is made and a callback is told straight away.
 */
public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
