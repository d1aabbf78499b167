/*
 * Holds an application name and a Facebook auth token as a mutable bean and turns them into a JSON
 * string.
 */
package com.lormeren.onlineservice.rest.model;

import com.google.gson.GsonBuilder;

public class GenericModel {

    private String applicationName;
    private String facebookAuthToken;

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getFacebookAuthToken() {
        return facebookAuthToken;
    }

    public void setFacebookAuthToken(String facebookAuthToken) {
        this.facebookAuthToken = facebookAuthToken;
    }

    public String toJson() {
        // Builds a fresh default Gson instance on each call, which writes both fields by
        // reflection and, by Gson's default, leaves out any null field.
        return new GsonBuilder().create().toJson(this);
    }

}
