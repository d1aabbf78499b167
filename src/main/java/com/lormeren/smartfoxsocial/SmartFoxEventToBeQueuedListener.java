/*
 * Callback given the raw extension event before its payload is parsed.
 */
package com.lormeren.smartfoxsocial;

import sfs2x.client.core.BaseEvent;

public interface SmartFoxEventToBeQueuedListener {

    void onEvent(BaseEvent baseEvent);

}
