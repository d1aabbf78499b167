/*
 * Reads notification settings from app resources: the window-period flag, the fire hour, the day
 * intervals, and the title and small-message arrays. It also keeps two values in preferences as
 * Gson JSON strings: the last used JobIdentifier and the list of scheduled job ids. Each save
 * method overwrites its whole preference, and its getter decodes that same key. When nothing is
 * stored, the getter returns null for the identifier and an empty list for the ids.
 */
package br.com.lormeren.ln.repo;

import android.content.Context;
import android.text.TextUtils;

import br.com.lormeren.ln.R;
import br.com.lormeren.ln.model.pojo.JobIdentifier;
import br.com.lormeren.ln.model.pojo.NotificationMessage;

import com.lormeren.smartconsole.SCLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides methods to retrieve and store information
 */
public class Repo {

    private static final String TAG = "Repo";

    private static final String PREF_KEY_SCHEDULED_JOB_LIST = "pref_key_scheduled_job_list";
    private static final String PREF_KEY_LAST_USED_JOB_IDENTIFIER = "pref_key_last_used_job_identifier";

    private boolean useWindowPeriod;

    public boolean hasUseWindowPeriodEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.gln_notification_use_window_period);
    }

    public int getHourOfDayFireTime(Context context) {
        // The hour comes from the integer resource the app configures.
        return context.getResources().getInteger(R.integer.gln_notification_default_fire_time_in_hour);
    }

    public int[] getDayIntervalsArray(Context context) {
        return context.getResources().getIntArray(R.array.gln_notification_days_interval_array);
    }

    /**
     * Pairs titles and small messages by position and stops at the shorter array. For example, 5
     * titles and 3 small messages give 3 messages with index 0 to 2. Each message uses its small
     * text as its big text as well.
     */
    public List<NotificationMessage> getDefaultMessagesList(Context context) {
        String[] messagesSmallArray = getMessagesSmallArray(context);
        String[] messagesTitleArray = getMessagesTitleArray(context);
        int minLength = Math.min(messagesSmallArray.length, messagesTitleArray.length);
        List<NotificationMessage> notificationMessageList = new ArrayList<>(minLength);
        for (int i = 0; i < minLength; i++) {
            notificationMessageList.add(new NotificationMessage(i, messagesTitleArray[i], messagesSmallArray[i]));
        }
        return notificationMessageList;
    }

    public void saveLastUsedJobIdentifier(Context context, JobIdentifier jobIdentifier) {
        String json = jobIdentifierToJson(jobIdentifier);
        PreferencesUtil.savePreference(context, PREF_KEY_LAST_USED_JOB_IDENTIFIER, json);
    }

    /**
     * Returns null when no identifier has been saved, because the stored default is null.
     */
    public JobIdentifier getLastUsedJobIdentifier(Context context) {
        String json = PreferencesUtil.getStringPreference(context, PREF_KEY_LAST_USED_JOB_IDENTIFIER, null);
        return jobIdentifierFromJson(json);
    }

    /**
     * Replaces the whole stored list, so adding one id means reading the list, adding to it and
     * saving it all again.
     */
    public void saveScheduledJobs(Context context, List<Integer> scheduledJobIdList) {
        String json = scheduledJobsToJson(scheduledJobIdList);
        SCLogger.instance().log(TAG, "LormerenLN - saveScheduledJobsIds: " + json);
        PreferencesUtil.savePreference(context, PREF_KEY_SCHEDULED_JOB_LIST, json);
    }

    /**
     * When nothing is stored, the result is Collections.emptyList(), which is immutable; calling
     * add on it throws UnsupportedOperationException.
     */
    public List<Integer> getScheduledJobsIds(Context context) {
        String json = PreferencesUtil.getStringPreference(context, PREF_KEY_SCHEDULED_JOB_LIST, null);
        return scheduledJobsFromJson(json);
    }

    /**
     * Once the key is removed, getScheduledJobsIds returns the empty list again.
     */
    public void clearScheduledJobsIds(Context context) {
        PreferencesUtil.removePreference(context, PREF_KEY_SCHEDULED_JOB_LIST);
    }

    private String[] getMessagesTitleArray(Context context) {
        return context.getResources().getStringArray(R.array.gln_notification_messages_title_array);
    }

    private String[] getMessagesSmallArray(Context context) {
        return context.getResources().getStringArray(R.array.gln_notification_messages_small_array);
    }

    private String scheduledJobsToJson(List<Integer> scheduledJobIdList) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(scheduledJobIdList);
    }

    private List<Integer> scheduledJobsFromJson(String json) {
        List<Integer> idList;
        // TextUtils.isEmpty treats both null and "" as empty, so both go to the empty-list branch.
        if (!TextUtils.isEmpty(json)) {
            // The anonymous TypeToken subclass keeps the List<Integer> type at runtime. Without
            // it, Gson would decode the numbers as Double.
            Type idListType = new TypeToken<List<Integer>>() {}.getType();
            Gson gson = new GsonBuilder().create();
            idList = gson.fromJson(json, idListType);
        } else {
            idList = Collections.emptyList();
        }
        return idList;
    }

    private String jobIdentifierToJson(JobIdentifier jobIdentifier) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(jobIdentifier);
    }

    private JobIdentifier jobIdentifierFromJson(String json) {
        JobIdentifier jobIdentifier = null;
        // A null or empty string returns null rather than a default object.
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new GsonBuilder().create();
            jobIdentifier = gson.fromJson(json, JobIdentifier.class);
        }
        return jobIdentifier;
    }
}
