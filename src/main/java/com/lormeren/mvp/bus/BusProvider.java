package com.lormeren.mvp.bus;

import org.greenrobot.eventbus.EventBus;

/**
 * The application's bus: one BaseBus over EventBus's default instance, so subscribers receive
 * events through their @Subscribe methods.
 */
public class BusProvider {

    private static final BaseBus INSTANCE = new BaseBus() {
        @Override
        public void post(BaseEvent baseEvent) {
            // Each subscriber receives on the thread its @Subscribe method asks for.
            EventBus.getDefault().post(baseEvent);
        }

        @Override
        public void postSticky(BaseEvent baseEvent) {
            // The last sticky event of its class is kept and handed to later subscribers until
            // removed.
            EventBus.getDefault().postSticky(baseEvent);
        }

        @Override
        public void removeSticky(BaseEvent baseEvent) {
            EventBus.getDefault().removeStickyEvent(baseEvent);
        }

        /**
         * Subscribing twice is a no-op rather than EventBus's error.
         */
        @Override
        public void subscribe(Object object) {
            if (!EventBus.getDefault().isRegistered(object)) {
                EventBus.getDefault().register(object);
            }
        }

        @Override
        public void unsubscribe(Object object) {
            // Unsubscribing an object that is not registered is a no-op too.
            if (EventBus.getDefault().isRegistered(object)) {
                EventBus.getDefault().unregister(object);
            }
        }
    };

    private BusProvider() {
    }

    public static BaseBus getInstance() {
        return INSTANCE;
    }
}
