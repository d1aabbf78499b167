package com.lormeren.social.v2.mvp.model.pojo;

/**
 * JSON body of the share URL request: the ticket to invite to, the device's advertising id and
 * the channel it is shared on (a ShareChannel name).
 */
public class InviteToPlayBody {

    private String advertisingId;
    private String ticket;
    /**
     * The channel is held as text, not as the enum, so the JSON body carries the plain name.
     */
    private String shareChannel;

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(String shareChannel) {
        this.shareChannel = shareChannel;
    }
}
