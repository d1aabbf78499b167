/*
 * Callback that PingWorker invokes on the main thread at each interval tick.
 */
package com.lormeren.onlineservice;

/* package */ interface PingWorkerListener {
    void pingTime();
}
