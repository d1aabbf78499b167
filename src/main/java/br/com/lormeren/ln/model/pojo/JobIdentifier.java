/*
 * Carries the two array positions and the three notification texts a scheduled job needs, and
 * converts them to and from two key-value forms: a PersistableBundleCompat for job extras and an
 * Android Bundle. Both forms use the same five keys, each built from the shared
 * EXTRA_JOB_IDENTIFIER prefix. Each to-method writes every field, and the matching from-method
 * reads them back into a fresh object through the setters. The two readers differ on missing data:
 * fromPersistableBundleCompat always builds an object, while fromExtras can return null.
 */
package br.com.lormeren.ln.model.pojo;

import android.os.Bundle;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.io.Serializable;

/**
 * Object used to identify the necessary information to be sent to a job.
 */
public class JobIdentifier implements Serializable {

    /**
     * Public key that also prefixes each private field key, so the title key reads as this value
     * followed by ".messageTitle".
     */
    public static final String EXTRA_JOB_IDENTIFIER = "br.com.lormeren.ln.model.pojo.JobIdentifier";

    private static final String EXTRA_DAYS_INTERVAL_POSITION = EXTRA_JOB_IDENTIFIER + ".daysIntervalArrayPosition";
    private static final String EXTRA_MESSAGE_ARRAY_POSITION = EXTRA_JOB_IDENTIFIER + ".messageArrayPosition";
    private static final String EXTRA_MESSAGE_TITLE = EXTRA_JOB_IDENTIFIER + ".messageTitle";
    private static final String EXTRA_MESSAGE_SMALL = EXTRA_JOB_IDENTIFIER + ".messageSmall";
    private static final String EXTRA_MESSAGE_BIG = EXTRA_JOB_IDENTIFIER + ".messageBig";

    private int daysIntervalArrayPosition;
    private int messageArrayPosition;
    private String messageTitle;
    private String messageSmall;
    private String messageBig;

    /**
     * Used by both from-methods, which create an empty object and then fill it through the
     * setters.
     */
    public JobIdentifier() {

    }

    /**
     * Copies the title, small and big texts out of the message when it is built, so later changes
     * to the message are not reflected here. A null message throws NullPointerException. The
     * message's own index is not read; the caller passes messageArrayPosition separately.
     */
    public JobIdentifier(int daysIntervalArrayPosition, int messageArrayPosition, NotificationMessage notificationMessage) {
        this.daysIntervalArrayPosition = daysIntervalArrayPosition;
        this.messageArrayPosition = messageArrayPosition;
        this.messageTitle = notificationMessage.getTitle();
        this.messageSmall = notificationMessage.getSmallMessage();
        this.messageBig = notificationMessage.getBigMessage();
    }

    public int getDaysIntervalArrayPosition() {
        return daysIntervalArrayPosition;
    }

    public void setDaysIntervalArrayPosition(int daysIntervalArrayPosition) {
        this.daysIntervalArrayPosition = daysIntervalArrayPosition;
    }

    public int getMessageArrayPosition() {
        return messageArrayPosition;
    }

    public void setMessageArrayPosition(int messageArrayPosition) {
        this.messageArrayPosition = messageArrayPosition;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public String getMessageSmall() {
        return messageSmall;
    }

    public void setMessageSmall(String messageSmall) {
        this.messageSmall = messageSmall;
    }

    public String getMessageBig() {
        return messageBig;
    }

    public void setMessageBig(String messageBig) {
        this.messageBig = messageBig;
    }

    /**
     * Writes all five fields under the prefixed keys, so fromPersistableBundleCompat can read them
     * back. String fields that were never set are written as null.
     */
    public PersistableBundleCompat toPersistableBundleCompat() {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt(EXTRA_DAYS_INTERVAL_POSITION, getDaysIntervalArrayPosition());
        extras.putInt(EXTRA_MESSAGE_ARRAY_POSITION, getMessageArrayPosition());
        extras.putString(EXTRA_MESSAGE_TITLE, getMessageTitle());
        extras.putString(EXTRA_MESSAGE_SMALL, getMessageSmall());
        extras.putString(EXTRA_MESSAGE_BIG, getMessageBig());
        return extras;
    }

    /**
     * Missing keys fall back to -1 for both positions and "" for each text. An empty bundle
     * therefore yields positions -1 and empty texts rather than an error, and a non-null object is
     * always returned.
     */
    public static JobIdentifier fromPersistableBundleCompat(PersistableBundleCompat bundleCompat) {
        JobIdentifier jobIdentifier = new JobIdentifier();
        jobIdentifier.setDaysIntervalArrayPosition(bundleCompat.getInt(EXTRA_DAYS_INTERVAL_POSITION, -1));
        jobIdentifier.setMessageArrayPosition(bundleCompat.getInt(EXTRA_MESSAGE_ARRAY_POSITION, -1));
        jobIdentifier.setMessageTitle(bundleCompat.getString(EXTRA_MESSAGE_TITLE, ""));
        jobIdentifier.setMessageSmall(bundleCompat.getString(EXTRA_MESSAGE_SMALL, ""));
        jobIdentifier.setMessageBig(bundleCompat.getString(EXTRA_MESSAGE_BIG, ""));
        return jobIdentifier;
    }

    /**
     * Uses the same keys as toPersistableBundleCompat, so fromExtras can read the result back.
     */
    public Bundle toExtras() {
        Bundle extras = new Bundle();
        extras.putInt(EXTRA_DAYS_INTERVAL_POSITION, getDaysIntervalArrayPosition());
        extras.putInt(EXTRA_MESSAGE_ARRAY_POSITION, getMessageArrayPosition());
        extras.putString(EXTRA_MESSAGE_TITLE, getMessageTitle());
        extras.putString(EXTRA_MESSAGE_SMALL, getMessageSmall());
        extras.putString(EXTRA_MESSAGE_BIG, getMessageBig());
        return extras;
    }

    public static JobIdentifier fromExtras(Bundle bundle) {
        JobIdentifier jobIdentifier = null;
        // The title string acts as the marker of a valid bundle. A null bundle, or one holding
        // only the two positions, returns null instead of an object filled with defaults.
        if (bundle != null && (bundle.getString(EXTRA_MESSAGE_TITLE) != null)) {
            jobIdentifier = new JobIdentifier();
            jobIdentifier.setDaysIntervalArrayPosition(bundle.getInt(EXTRA_DAYS_INTERVAL_POSITION, -1));
            jobIdentifier.setMessageArrayPosition(bundle.getInt(EXTRA_MESSAGE_ARRAY_POSITION, -1));
            jobIdentifier.setMessageTitle(bundle.getString(EXTRA_MESSAGE_TITLE, ""));
            jobIdentifier.setMessageSmall(bundle.getString(EXTRA_MESSAGE_SMALL, ""));
            jobIdentifier.setMessageBig(bundle.getString(EXTRA_MESSAGE_BIG, ""));
        }
        return jobIdentifier;
    }

    @Override
    public String toString() {
        return "JobIdentifier{" +
                "daysIntervalArrayPosition=" + daysIntervalArrayPosition +
                ", messageArrayPosition=" + messageArrayPosition +
                ", messageTitle='" + messageTitle + '\'' +
                ", messageSmall='" + messageSmall + '\'' +
                ", messageBig='" + messageBig + '\'' +
                '}';
    }
}
