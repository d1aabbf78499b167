/*
 * Stand-in for the Supersonic mediation SDK (com.supersonic.mediationsdk, adapter API), which no
 * registry serves. Only the members the tree calls (by com.supersonic.adapters). No mediation runs
 * here: no ad network answers with an ad.
 * RewardedVideoHelper: an adapter's video availability, the videos shown this session against
 * their cap, and the placement of the video on show.
 */
package com.supersonic.mediationsdk.utils;

public class RewardedVideoHelper {
    private boolean videoAvailable;
    private int maxVideos = Integer.MAX_VALUE;
    private int currentVideo;
    private String placementName;

    public void reset() {
        videoAvailable = false;
        currentVideo = 0;
        placementName = null;
    }

    public void setMaxVideo(int maxVideos) {
        this.maxVideos = maxVideos;
    }

    public boolean isVideoAvailable() {
        return videoAvailable;
    }

    /** Returns true when the availability changed. */
    public boolean setVideoAvailability(boolean available) {
        boolean changed = videoAvailable != available;
        videoAvailable = available;
        return changed;
    }

    /** Counts a shown video; returns true when that reaches the cap and so ends the availability. */
    public boolean increaseCurrentVideo() {
        currentVideo++;
        if (!canShowVideoInCurrentSession()) {
            return setVideoAvailability(false);
        }
        return false;
    }

    public boolean canShowVideoInCurrentSession() {
        return currentVideo < maxVideos;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }
}
