package br.com.lormeren.ln.model.pojo;

/**
 * Wrapper class to contain {@link android.app.Notification} message info.
 */
public class NotificationMessage {

    /**
     * Position of the message in the default messages array
     */
    private int index;

    /**
     * The notification title
     */
    private String title;

    /**
     * The message that will be show to the user when the notification drawer is compact
     */
    private String smallMessage;

    /**
     * The message that will be show to the user when the notification drawer is expanded
     */
    private String bigMessage;

    /**
     * Constructor that will create a notification message
     * @param title The notification title
     * @param smallMessage The message that will be show to the user when the notification drawer is compact
     * @param bigMessage The message that will be show to the user when the notification drawer is expanded
     */
    public NotificationMessage(String title, String smallMessage, String bigMessage) {
        // This constructor leaves index at its default of 0, which is indistinguishable from the
        // first entry in the resource array.
        this.title = title;
        this.smallMessage = smallMessage;
        this.bigMessage = bigMessage;
    }

    /**
     * Constructor that will create a notification message. The small message will also be used in
     * the big message when the notification drawer is expanded
     * @param index Index of the message in the resource array
     * @param title The notification title
     * @param smallMessage Message retrieved from the resource array
     */
    public NotificationMessage(int index, String title, String smallMessage) {
        // The big message is set to the same text as the small one, so both drawer states show
        // identical text until setBigMessage is called.
        this.index = index;
        this.title = title;
        this.smallMessage = smallMessage;
        this.bigMessage = smallMessage;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSmallMessage() {
        return smallMessage;
    }

    public void setSmallMessage(String smallMessage) {
        this.smallMessage = smallMessage;
    }

    public String getBigMessage() {
        return bigMessage;
    }

    public void setBigMessage(String bigMessage) {
        this.bigMessage = bigMessage;
    }

    @Override
    public String toString() {
        return "NotificationMessage{" +
                "index=" + index +
                ", title='" + title + '\'' +
                ", smallMessage='" + smallMessage + '\'' +
                ", bigMessage='" + bigMessage + '\'' +
                '}';
    }
}
