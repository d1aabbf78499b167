/*
 * Stand-in for the Millennial Media SDK 5.x (com.millennialmedia.android), which no registry
 * serves. Only the members the tree calls. There are no ads: every request answers, asynchronously
 * on the main looper, requestFailed with no fill.
 */
package com.millennialmedia.android;

public class MMRequest {
}
