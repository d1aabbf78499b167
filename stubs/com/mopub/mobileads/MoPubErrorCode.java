/*
 * Stand-in for the MoPub SDK (com.mopub.mobileads), which no registry serves. Only the members the
 * tree calls. There are no ads: every load answers, asynchronously on the main looper, NO_FILL.
 */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
