package com.google.android.gms.common.api;

/**
 * Stand-in for Play services (host service, not rebuilt): a result that carries a Status.
 */
public interface Result {
    Status getStatus();
}
