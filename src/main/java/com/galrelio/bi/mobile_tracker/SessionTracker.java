/*
 * Keeps one analytics session alive across app launches by mirroring its state into
 * SessionStorage. The constructor reloads any stored session. createSession then either resumes
 * it, adding the gap since the last update to background time, or starts a fresh one with a new
 * random id. A fresh one is started when no session exists or the gap falls outside the remote
 * timeout. Callers advance foreground time and the sample window with second-resolution
 * timestamps, and every mutating path except clearSampleDuration ends in saveSession so storage
 * matches memory. Day rollover is checked separately through hasContextChanged.
 */
package com.galrelio.bi.mobile_tracker;

import com.galrelio.bi.mobile_tracker.utils.DateUtil;
import com.galrelio.bi.mobile_tracker.utils.RemoteConfigurationUtil;
import com.galrelio.bi.mobile_tracker.utils.SessionStorage;

import java.util.UUID;

public class SessionTracker {

    /**
     * An empty id means no session yet; createSession tests for exactly this value to decide
     * whether to start one.
     */
    private String sessionId = "";
    private SessionDate sessionStartTime = new SessionDate();
    /**
     * All five hold whole seconds: the two update times are epoch seconds and the others are sums
     * of differences between such values.
     */
    private long foregroundTime, backgroundTime, sampleDuration, lastUpdateTime, sampleUpdateTime;

    public SessionTracker() {
        // Only a stored non-empty id triggers the reload, so a first launch leaves the tracker
        // empty until createSession runs.
        if (!(SessionStorage.getSessionId()).equals(""))
            getSavedSession();
    }

    /** Create and update session data, generate a new id if necessary.
     * @return True if a new session was created.
     *         False if session data was updated.
     */
    public boolean createSession() {
        boolean wasSessionCreated = true;
        if (this.sessionId.equals("")) {
            createNewSession();
        } else {
            long currentSystemTime = System.currentTimeMillis() / 1000;
            // Elapsed seconds since the last foreground or background update, e.g. last update at
            // 1000 and now 1030 gives 30.
            long backgroundTime = currentSystemTime - this.lastUpdateTime;
            // A negative gap, as when the clock moved backwards, or one above the remote timeout
            // forces a new session; with a timeout of 1800, a gap of 30 resumes the session and
            // 1801 does not.
            boolean isWithinSessionTimeout = (backgroundTime >= 0) && (backgroundTime <= RemoteConfigurationUtil.getInstance().getSessionTimeout());
            if (isWithinSessionTimeout) {
                wasSessionCreated = false;
                updateBackgroundTime(currentSystemTime, backgroundTime);
                saveSession();
            } else
                createNewSession();
        }
        return wasSessionCreated;
    }

    private void createNewSession() {
        // Storage is wiped before the new values are written, so nothing from the previous session
        // survives in it.
        SessionStorage.clearSession();
        this.sessionId = UUID.randomUUID().toString();
        this.lastUpdateTime = System.currentTimeMillis() / 1000;
        // The sample window starts at creation, so the first updateSampleDuration measures from
        // this moment.
        this.sampleUpdateTime = this.lastUpdateTime;
        this.foregroundTime = 0;
        this.backgroundTime = 0;
        this.sampleDuration = 0;

        this.sessionStartTime.updateSessionTime(DateUtil.getCurrentDay(DateUtil.getGalrelioTimezone()),
                DateUtil.getCurrentDateAndTime(DateUtil.getGalrelioTimezone()),
                System.currentTimeMillis());

        saveSession();
    }

    private void getSavedSession() {
        this.sessionId = SessionStorage.getSessionId();
        // Stored start timestamps are seconds while updateSessionTime divides by 1000, so the
        // value is scaled up first; 5000 becomes 5000000 and is kept as 5000 again.
        this.sessionStartTime.updateSessionTime(SessionStorage.getStartDay(), SessionStorage.getStartDate(),
                                                SessionStorage.getStartTimestamp() * 1000);
        this.foregroundTime = SessionStorage.getForegroundTime();
        this.backgroundTime = SessionStorage.getBackgroudTime();
        this.lastUpdateTime = SessionStorage.getLastUpdateTime();
        this.sampleUpdateTime = SessionStorage.getSampleUpdateTime();

        // saveSession never stores the sample duration, so a reloaded session starts it at zero.
        this.sampleDuration = 0;
    }

    private void saveSession() {
        SessionStorage.saveSession(this.sessionId, sessionStartTime.getDate(),
                                   sessionStartTime.getDay(), sessionStartTime.getTimestamp(),
                                   this.foregroundTime, this.backgroundTime, this.sampleUpdateTime,
                                   this.lastUpdateTime);
    }

    private void updateBackgroundTime(long currentSystemTime, long backgroundTime) {
        this.backgroundTime += backgroundTime;
        this.lastUpdateTime = currentSystemTime;

        // Clearing first makes the sample duration equal only the gap since the last sample
        // update; with sampleUpdateTime 900 and now 1030 it becomes 130. That call also saves,
        // before createSession saves again.
        clearSampleDuration();
        updateSampleDuration(currentSystemTime);
    }

    public void updateForegroundTime(long currentSystemTime) {
        // The argument must be epoch seconds like lastUpdateTime; passing milliseconds would add a
        // huge interval.
        this.foregroundTime += currentSystemTime - this.lastUpdateTime;
        this.lastUpdateTime = currentSystemTime;

        saveSession();
    }

    public void updateSampleDuration(long currentSystemTime) {
        // Accumulates rather than replaces, so calls without clearSampleDuration in between add
        // up, e.g. 900 to 960 then 960 to 1030 totals 130.
        this.sampleDuration += currentSystemTime - this.sampleUpdateTime;
        this.sampleUpdateTime = currentSystemTime;

        saveSession();
    }

    public void clearSampleDuration() {
        // No save follows, and the sample duration is not part of the saved state in any case.
        this.sampleDuration = 0;
    }

    /**
     * True when today's day in the Galrelio timezone differs from the day the session started.
     */
    public boolean hasContextChanged() {
        SessionDate currentSession = new SessionDate();
        currentSession.updateSessionTime(DateUtil.getCurrentDay(DateUtil.getGalrelioTimezone()),
                                         DateUtil.getCurrentDateAndTime(DateUtil.getGalrelioTimezone()),
                                         System.currentTimeMillis());

        // Only the day numbers from DateUtil in the Galrelio timezone are compared, so this turns
        // true as soon as today's number differs from the start's, whatever the timeout.
        return currentSession.getDay() != this.sessionStartTime.getDay();
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public long getForegroundTime() {
        return this.foregroundTime;
    }

    public long getBackgroundTime() {
        return this.backgroundTime;
    }

    public long getSampleDuration() {
        return this.sampleDuration;
    }

    public String getSessionStartTime() {
        return this.sessionStartTime.getDate();
    }

    public long getSessionStartTimestamp() {
        return this.sessionStartTime.getTimestamp();
    }

    public String printPackageSession() {
        return "SessionTracker{" +
                "sessionId=" + this.sessionId +
                ", startTime=" + getSessionStartTime() +
                ", startTimestamp=" + getSessionStartTimestamp() +
                ", foregroundTime=" + this.foregroundTime +
                ", backgroundTime=" + this.backgroundTime +
                ", sampleDuration=" + this.sampleDuration +
                '}';
    }

     /**
      * Inner class holding the start's day number, formatted date text and timestamp in whole
      * seconds.
      */
     public class SessionDate {
        private int day;
        private String date;
        private long timestamp;

        public SessionDate() {
            this.day = 0;
            this.date = "";
            this.timestamp = 0;
        }

        public void updateSessionTime(int day, String date, long timestamp) {
            this.day = day;
            this.date = date;
            // Input is milliseconds and is kept as whole seconds with the remainder dropped, so
            // 5000999 becomes 5000.
            this.timestamp = timestamp / 1000;
        }
        
        public int getDay() {
            return day;
        }
        
        public String getDate() {
            return date;
        }
        
        public long getTimestamp() {
            return timestamp;
        }
    }
}
