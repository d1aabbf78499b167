package com.lormeren.smartads.helper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Conscious timer is a wrapper to Java's timer/timerTask.
 * The biggest addition here is that everytime the schedule method is triggered,
 * the {@code timeDelay} is stored as well as it keeps the current timeStamp accordingly.
 * One can use {@code cancel} and {@code scheduleRemaining} and the timer will schedule only the remaining delay
 * whenever a new call of {@code scheduleRemaining} is done.
 *
 */
public class ConsciousTimer {
    private Timer timer;
    private long startTime;
    private long remaining;
    private long timeDelay;

    public ConsciousTimer() {
        this.startTime = 0;
        // -1 marks the remaining time as not yet measured, so the first getRemaining or cancel
        // computes it from startTime and timeDelay.
        this.remaining = -1;
        this.timer = null;
    }

    /**
     * Used to schedule a timer.
     *
     * @param task  {@link TimerTask} to be scheduled.
     * @param delay Delay in milliseconds before task is to be executed.
     */
    public void schedule(TimerTask task, long delay) {
        // The start time is taken before the old timer is cancelled, so the remaining count is
        // measured from when this call began.
        this.startTime = System.currentTimeMillis();
        this.timeDelay = delay;

        // If the last timer is active, stop it in order to schedule a new one.
        if (this.timer != null)
            this.timer.cancel();

        // Create new timer and schedule the TimerTask
        this.timer = new Timer();
        // A cancelled Timer cannot take new tasks, which is why schedule always builds a fresh
        // Timer before scheduling.
        this.timer.schedule(task, delay);
    }

    /**
     * Cancel the timer scheduled.
     */
    public void cancel() {
        // The reset to -1 makes updateRemaining measure again at the moment of cancelling; without
        // it a value from an earlier call would stay.
        this.remaining = -1;
        this.updateRemaining();

        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;

        }
    }

    /**
     * Order the task to be scheduled using {@link ConsciousTimer#getRemaining()}.
     *
     * @param task {@link TimerTask} to be scheduled.
     */
    public void scheduleRemaining(TimerTask task) {
        // If the timer was never measured, or its time had already run out (remaining is
        // negative), the task runs with no delay instead of being given a negative delay.
        if (this.remaining < 0)
            this.remaining = 0;
        this.schedule(task, this.remaining);
    }

    /**
     * Updates the remaining time until the start of the timer has reached.
     */
    private void updateRemaining() {
        // Only the -1 marker triggers a new measurement, so the value frozen by cancel stays the
        // same on later reads. For example, start 1000, delay 5000, cancelled at 4000 leaves 2000.
        if (this.remaining == -1)
            this.remaining = this.startTime + this.timeDelay - System.currentTimeMillis();
        SmartAdsInformationHelper.instance().log(String.format("(%s) ConsciousTimer remaining: %d", this.getClass().getName(), this.remaining));
    }

    /**
     * Starting time.
     *
     * @return Time in milliseconds of the timestamp when the start was ordered.
     */
    public long getStartTime() {
        return this.startTime;
    }

    /**
     * Returns the remaining time left until the start of the timer has reached.
     *
     * @return Remaining time in millis.
     */
    public long getRemaining() {
        // This measures only while remaining is -1. After a cancel it returns the value frozen at
        // that moment, not a live countdown.
        updateRemaining();
        return this.remaining;
    }
}
