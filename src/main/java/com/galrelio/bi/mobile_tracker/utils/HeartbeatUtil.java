/*
 * Calls the callback's heartbeatCall at a fixed period taken from the remote configuration. A
 * one-thread scheduled executor runs each tick and posts a Message to a Handler, so the callback
 * runs on the Looper thread the Handler was bound to when this object was built. A tick that finds
 * DONT_TRACK shuts the timer down instead of posting.
 */
package com.galrelio.bi.mobile_tracker.utils;

import android.os.Handler;
import android.os.Message;

import com.galrelio.bi.mobile_tracker.interfaces.CallbackInterface;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HeartbeatUtil {
    private ScheduledThreadPoolExecutor heartbeatTimer;

    private CallbackInterface heartbeatCallback;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            heartbeatCallback.heartbeatCall();
        }
    };

    Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            if (RemoteConfigurationUtil.getInstance().getOperationMode() == RemoteConfigurationUtil.TrackerOpMode.DONT_TRACK) {
                stopHeartbeat();

                return;
            }

            Message msg = handler.obtainMessage();
            handler.sendMessage(msg);
        }
    };

    public HeartbeatUtil(CallbackInterface cb) {
        this.heartbeatCallback = cb;
    }

    /**
     * Does nothing while a timer already exists. The period is read once here, so a new heartbeat
     * value only applies after a stop and a start. A period of 0 or less makes scheduleAtFixedRate
     * throw.
     */
    public void startHeartbeat() {
        if (heartbeatTimer == null) {
            heartbeatTimer = new ScheduledThreadPoolExecutor(1);
            int heartbeatSecs = RemoteConfigurationUtil.getInstance().getHeartbeat();
            heartbeatTimer.scheduleAtFixedRate(heartbeat, heartbeatSecs, heartbeatSecs, TimeUnit.SECONDS);
        }
    }

    public void stopHeartbeat() {
        if (heartbeatTimer != null) {
            heartbeatTimer.shutdownNow();
            heartbeatTimer = null;
        }
    }

}
