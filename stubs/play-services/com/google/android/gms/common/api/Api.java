package com.google.android.gms.common.api;

/**
 * Stand-in for Play services (host service, not rebuilt): names an API a client is built with.
 */
public final class Api {
}
