/*
 * Stand-in for the Supersonic mediation SDK (com.supersonic.mediationsdk, adapter API), which no
 * registry serves. Only the members the tree calls (by com.supersonic.adapters). No mediation runs
 * here: no ad network answers with an ad.
 * RewardedVideoConfigurations: no placements are configured here, so any name gets a plain
 * placement of that name.
 */
package com.supersonic.mediationsdk.model;

public class RewardedVideoConfigurations {
    public Placement getRewardedVideoPlacement(String placementName) {
        return new Placement(placementName);
    }
}
