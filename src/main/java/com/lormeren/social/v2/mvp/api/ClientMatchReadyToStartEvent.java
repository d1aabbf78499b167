/*
 * Bus event with no fields; its type alone is the signal posted.
 */
package com.lormeren.social.v2.mvp.api;

import com.lormeren.mvp.bus.BaseEvent;

public class ClientMatchReadyToStartEvent extends BaseEvent {
}
