/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base), which no registry
 * serves. Only the members the tree calls.
 * Api: names an API a GoogleApiClient is built with.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    public Api(String name) {
    }
}
