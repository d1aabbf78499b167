package com.lormeren.social.model;

import java.io.Serializable;

/**
 * A Facebook friend as the friends list shows it: who it is, its presence and the presence
 * service channel it is reached on. Serializable, as the list is kept in a local file.
 */
public class Friend implements Serializable {

    /**
     * The list is kept in a local file. Changing this id makes files written before the change
     * fail to read back.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String pictureUrl;
    /**
     * OFFLINE until the presence service says otherwise.
     */
    private UserStatus status = UserStatus.OFFLINE;
    /**
     * The presence service channel the friend is reached on. Offline challenges send it as its
     * decimal text.
     */
    private int channelId;
    private boolean recentlyInvited;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public UserStatus getStatus() {
        return status;
    }

    public void setStatus(UserStatus status) {
        this.status = status;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public boolean isRecentlyInvited() {
        return recentlyInvited;
    }

    public void setRecentlyInvited(boolean recentlyInvited) {
        this.recentlyInvited = recentlyInvited;
    }

    /**
     * AVAILABLE is online and BUSY is busy, so isOnline and isBusy never both hold. INVITABLE, or
     * a null status, makes all three checks false.
     */
    public boolean isOnline() {
        return UserStatus.AVAILABLE.equals(status);
    }

    public boolean isBusy() {
        return UserStatus.BUSY.equals(status);
    }

    public boolean isOffline() {
        return UserStatus.OFFLINE.equals(status);
    }

    @Override
    public String toString() {
        return "Friend{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", channelId=" + channelId +
                ", recentlyInvited=" + recentlyInvited +
                '}';
    }
}
