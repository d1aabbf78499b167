/*
 * Process-wide holder of the current ticket, ad group, profile id and advertising id, reached
 * through getInstance. Every field starts as an empty string and clear resets them to empty, while
 * the setters store whatever they receive, including null.
 */
package com.lormeren.social.v2.mvp.dataaccess.ticket_lobby;

public class TicketInfo {

    /**
     * Created on the first getInstance call and never replaced; clear empties its fields instead.
     */
    private static TicketInfo instance;
    private String ticket = "";
    private String adGroup = "";

    private String profileId = "";
    private String advertisingId = "";

    private TicketInfo() {}

    public static TicketInfo getInstance() {
        if (instance == null) {
            instance = new TicketInfo();
        }

        return instance;
    }

    public String getCurrentTicket() {
        return ticket;
    }

    public void setCurrentTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getAdGroup() {
        return adGroup;
    }

    public void setAdGroup(String adGroup) {
        this.adGroup = adGroup;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    /**
     * Resets the values but keeps the same instance, so references held elsewhere stay valid.
     */
    public void clear() {
        this.ticket = "";
        this.adGroup = "";
        this.profileId = "";
        this.advertisingId = "";
    }

}
