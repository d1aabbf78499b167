package com.lormeren.spiad.http;

/**
 * POST request that sends the given body with the Content-Type set through setContentType.
 */
public class Retainer extends Request {
    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT_HTML = "text/html";

    public Retainer(String appName, String appVersion) {
        this.appName = appName;
        this.appVersion = appVersion;
    }

    public Retainer() {
        super();
    }

    /**
     * This must be called before retain, because the header is read when the request starts.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Request a POST URL
     *
     * @param url The URL to request
     * @param postData The data to be sent through the POST method
     * @param listener A listener with the callbacks to receive the response from the request
     */
    public void retain(String url, String postData, RequestListener listener) {
        // This logs the full URL, including any query parameters such as tokens.
        System.out.println("Retainer retaining URL: " + url);
        this.startRequest(url, postData, listener);
    }

    @Override
    protected String getHttpMethod() {
        return "POST";
    }
}
