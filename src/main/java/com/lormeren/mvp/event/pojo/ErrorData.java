package com.lormeren.mvp.event.pojo;

/**
 * What went wrong in a data load: an error code (an HTTP status, 0 when there is none, as for a
 * transport failure) and a message.
 */
public class ErrorData {

    private int errorCode;
    private String errorMessage;

    /**
     * Leaves the code at 0, the value for an error without an HTTP status.
     */
    public ErrorData(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ErrorData(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // A null message prints as null inside the quotes.
        return "ErrorData{errorCode=" + errorCode + ", errorMessage='" + errorMessage + "'}";
    }
}
