package com.lormeren.mvp.event;

import com.lormeren.mvp.bus.BaseEvent;
import com.lormeren.mvp.event.pojo.ErrorData;

/**
 * Base of the bus events that report a failed load with its error data.
 */
public class BaseErrorEvent extends BaseEvent {

    /**
     * Set once in the constructor, with no setter; subscribers all read this instance.
     */
    private ErrorData errorData;

    public BaseErrorEvent(ErrorData errorData) {
        this.errorData = errorData;
    }

    public ErrorData getErrorData() {
        return errorData;
    }
}
