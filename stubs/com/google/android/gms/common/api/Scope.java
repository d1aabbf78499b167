/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base), which no registry
 * serves. Only the members the tree calls.
 * Scope: an OAuth scope a GoogleApiClient asks for.
 */
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String scopeUri) {
    }
}
