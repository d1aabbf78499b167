/*
 * Stand-in for the Supersonic mediation SDK (com.supersonic.mediationsdk, adapter API), which no
 * registry serves. Only the members the tree calls (by com.supersonic.adapters). No mediation runs
 * here: no ad network answers with an ad.
 * InterstitialManagerListener: the adapters here offer no interstitials, so nothing is called on
 * it.
 */
package com.supersonic.mediationsdk.sdk;

public interface InterstitialManagerListener {
}
