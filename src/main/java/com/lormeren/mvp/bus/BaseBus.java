/*
 * Event bus contract: post events or sticky events, remove stickies, subscribe and unsubscribe
 * objects.
 */
package com.lormeren.mvp.bus;

public interface BaseBus {
    void post(BaseEvent baseEvent);
    void postSticky(BaseEvent baseEvent);
    void removeSticky(BaseEvent baseEvent);
    void subscribe(Object object);
    void unsubscribe(Object object);
}
