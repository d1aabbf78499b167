package com.lormeren.smartfoxsocial;

import android.os.Handler;
import android.os.Looper;

import com.lormeren.smartfoxsocial.logging.Logger;

/**
 * Ping manager used to notify a listener on ping intervals.
 */
public class PingManager {

    /** Default ping interval. */
    private final static int DEFAULT_PING_TIME_IN_MS = 1000 * 60;

    /** Ping interval in milliseconds. */
    private long pingInterval = DEFAULT_PING_TIME_IN_MS;

    /** Handler used to notify the listener about the pings. */
    private Handler pingHandler;

    /** Runnable used to notify the listener on ping intervals. */
    private Runnable pingRunnable;

    /** Ping listener used to be notified on ping intervals. */
    private PingListener pingListener;

    /** Simple constructor. */
    public PingManager() {
        createPingHandler();
    }

    /**
     * Creates the objects responsible for notifying the listener on ping
     * times.
     */
    private void createPingHandler() {
        pingRunnable = new Runnable() {
            @Override
            public void run() {
                if (pingListener != null) {
                    pingListener.onPingTime();
                }
                // Reschedules after every ping, so pings repeat until stop() is called or the
                // interval is non-positive.
                reset();
            }
        };
        // Bound to the main looper, so the listener always runs on the UI thread, whichever thread
        // built the manager.
        this.pingHandler = new Handler(Looper.getMainLooper());
    }

    /** Reset the ping time, so the next ping is sent a full interval from now. */
    public void reset() {
        log("resetting ping");
        // setPingInterval never stores a non-positive value, so this guard only matters for the
        // initial default.
        if (pingInterval > 0) {
            // Removing first keeps exactly one pending ping; without it, each reset would add
            // another repeating chain.
            stop();
            start();
        }
    }

    private void log(String message, Object... args) {
        Logger.log(getClass().getSimpleName(), message, args);
    }

    /**
     * Schedules the next ping after the current ping interval.
     */
    private void start() {
        this.pingHandler.postDelayed(pingRunnable, pingInterval);
    }

    /** Stops the ping process. */
    public void stop() {
        this.pingHandler.removeCallbacks(pingRunnable);
    }

    /**
     * @return the ping interval in milliseconds
     */
    public long getPingInterval() {
        return pingInterval;
    }

    /**
     * Sets the ping interval and restarts the ping process. A non-positive
     * value selects the default interval.
     *
     * @param pingInterval
     *            in milliseconds
     */
    public void setPingInterval(long pingInterval) {
        if (pingInterval <= 0) {
            log("setting pingInterval with default value: %s",
                    DEFAULT_PING_TIME_IN_MS);
            // For example, 0 or -5 both become 60000 ms.
            this.pingInterval = DEFAULT_PING_TIME_IN_MS;
        } else {
            this.pingInterval = pingInterval;
        }
        // Restarts the countdown, so a change takes effect at once, even while stopped.
        reset();
    }

    /**
     * Ping listener used to be notified on ping intervals. <b>This listener
     * should be set in the pinger before the socket connection
     * takes place</b>
     * @param pingListener
     */
    public void setPingListener(PingListener pingListener) {
        this.pingListener = pingListener;
    }

    /**
     * @return ping listener used to be notified on ping intervals.
     */
    public PingListener getPingListener() {
        return pingListener;
    }

    public interface PingListener {

    	void onPingTime();
    }
}
