package com.lormeren.social.v2.mvp.model.pojo;

/**
 * The choices to share a ticket
 */
public enum TicketShareType {
    FACEBOOK,
    FACEBOOK_MESSENGER,
    WHATSAPP,
    OTHERS
}
