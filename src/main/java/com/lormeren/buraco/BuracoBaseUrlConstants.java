/*
 * Holds the base URLs for the portal, static content, login, billing and client services,
 * alongside the constants inherited from the parent constants class.
 */
package com.lormeren.buraco;

import com.galrelio.buraco.BuracoConstants;

public class BuracoBaseUrlConstants extends BuracoConstants {

	protected static final String GALRELIO_BASE_URL = "https://portal.example/";
	
    protected static final String STATIC_BASE_URL = "https://static.example/";
    
    protected static final String LOGIN_SERVICE_BASE_URL = "https://login.example/";

    protected static final String BILLING_BASE_URL = "https://billing.example/";

    protected static final String CLIENT_SERVICE_BASE_URL = "https://client.example/";

}
