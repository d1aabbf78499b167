package com.galrelio.bi.mobile_tracker.interfaces;

import com.galrelio.bi.mobile_tracker.events.MarketingEvent;

/**
 * Create a custom event to receive information from other components
 */
public interface CallbackInterface {
    public void heartbeatCall();
    public void remoteConfigLoaded();
    /**
     * Receives true only when every queued file was sent and then removed; false when the run
     * stopped early.
     */
    public void processQueueResult(boolean processingSuccessful);
    public void marketingBroadcastResult(MarketingEvent marketingEvent);
}
