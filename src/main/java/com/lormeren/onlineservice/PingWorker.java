/*
 * Calls a listener on the main thread at a fixed interval until stopped. The constructor schedules
 * the first tick at once, and each tick notifies the listener and then re-posts itself. The
 * Handler and Runnable are created once and reused, so a reset only cancels the pending post and
 * schedules a fresh one after a full interval.
 */
package com.lormeren.onlineservice;

import android.os.Handler;
import android.os.Looper;

import com.lormeren.onlineservice.logging.Logger;

/* package */
class PingWorker {
    private Handler handler;
    private Runnable runnable;
    private PingWorkerListener listener;
    private int idleTime = 0;

    public PingWorker(int idleTime) {
        log("PingWorker: idleTime %s", idleTime);
        this.idleTime = idleTime;
        startHandler(idleTime);
    }

    public void resetHandler() {
        log("resetHandler()");
        stopHandler();
        startHandler(idleTime);
    }

    public void stopHandler() {
        log("stopHandler()");
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    private void startHandler(long intervalInMillis) {
        log("startHandler(): " + intervalInMillis);
        createRunnable(intervalInMillis);
        createHandler();
        handler.postDelayed(runnable, intervalInMillis);
    }

    private void createRunnable(final long intervalInMillis) {
        if (runnable == null) {
            // The interval is captured when the runnable is first created, and later calls reuse
            // it.
            runnable = new Runnable() {
                @Override
                public void run() {
                    // The listener runs before re-posting; a null listener skips the callback but
                    // keeps the cycle going.
                    sendListenerCallback();
                    startHandler(intervalInMillis);
                }
            };
        }
    }

    private void sendListenerCallback() {
        if (listener != null) {
            listener.pingTime();
        }
    }

    private void createHandler() {
        if (handler == null) {
            // Bound to the main looper, so ticks run on the UI thread whichever thread started the
            // worker.
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public void resetTimer() {
        log("resetTimer()");
        resetHandler();
    }

    public void stopTimer() {
        stopHandler();
    }

    public void setListener(PingWorkerListener listener) {
        this.listener = listener;
    }

    private void log(String message, Object... args) {
        Logger.log(getClass().getSimpleName(), "FEATURE_ONLINE_SERVICE - " + message, args);
    }
}
