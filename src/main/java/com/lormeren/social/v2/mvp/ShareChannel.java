/*
 * Enumerates share targets; OTHERS covers any channel not listed separately.
 */
package com.lormeren.social.v2.mvp;

public enum ShareChannel {
    FACEBOOK_MESSENGER,
    WHATSAPP,
    OTHERS
}
