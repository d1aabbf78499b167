/*
 * Stand-in for Google Play services base (play-services-base / basement), which no registry
 * serves. Only the members the tree calls.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
