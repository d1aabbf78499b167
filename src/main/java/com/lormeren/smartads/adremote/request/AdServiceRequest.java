/*
 * Fetches a remote configuration text over HTTP GET on a background thread and hands it to a
 * listener. Callers set application, country code and version first. loadConfigurationData formats
 * them into the query of CONFIG_JSON_FILE_URL, passes the result through BackendHost.resolve and
 * starts the request. The loading flag and connection field are shared between the calling thread
 * and the worker, and results arrive through AdServiceRequestListener.
 */
package com.lormeren.smartads.adremote.request;

import android.os.AsyncTask;

import com.galrelio.buraco.BackendHost;
import com.lormeren.smartads.helper.SmartAdsInformationHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdServiceRequest
{
    public static final String CONFIG_JSON_FILE_URL = "https://www.config-host.example/site/mobile/configuration/v2?applicationName=%s&country=%s&version=%s";
    /**
     * Milliseconds, applied to both the connect and the read timeout, so a stalled server leads to
     * onError after about 10 seconds in either phase.
     */
    public static final int CONNECTION_TIMEOUT = 10000;

    /**
     * True only while a worker holds an open request; checked on entry to reject an overlapping
     * load.
     */
    private boolean loading;
    private HttpURLConnection connection;

    private String application;
    private String countryCode;
    private String version;

    public AdServiceRequest()
    {
        
    }
    
    /**
     * callbacks may be null, in which case the request still runs but its results are dropped.
     * Fields not yet set format as the text "null", so with no version set the query ends in
     * "&version=null".
     */
    public void loadConfigurationData(final AdServiceRequestListener callbacks)
    {
        if (loading)
        {
            if (callbacks != null)
                callbacks.onError("There is already a request in progress.");
            return;
        }

        // Add params to string URL
        final String urlString = BackendHost.resolve(String.format(CONFIG_JSON_FILE_URL, this.application, this.countryCode, this.version));
        SmartAdsInformationHelper.instance().log(String.format("(%s) request: %s", this.getClass().getName(), urlString));

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Records that onError already fired, so the catch block below does not report a
                // second error for the same request.
                Boolean alreadySentError = false;

                try
                {
                    URL url = new URL(urlString);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoOutput(false);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setConnectTimeout(CONNECTION_TIMEOUT);
                    conn.setReadTimeout(CONNECTION_TIMEOUT);
                    conn.setRequestMethod("GET");

                    // Drop any previous connection
                    if (connection != null)
                        connection.disconnect();

                    // Set only here on the worker, after the connection is configured. From then
                    // until the body is read or an exception occurs, the entry check in
                    // loadConfigurationData rejects new loads.
                    loading = true;
                    connection = conn;

                    int statusCode = conn.getResponseCode();

                    // Any 3xx, 4xx or 5xx code counts as failure. For example, 200 goes on to read
                    // the body, while 404 reports "Connection error: statusCode = 404".
                    if (statusCode >= 300)
                    {
                        connection.disconnect();
                        loading = false;
                        if (callbacks != null)
                        {
                            alreadySentError = true;
                            callbacks.onError(String.format("Connection error: statusCode = %d", statusCode));
                        }
                    }

                    // Reader of connection
                    BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    // Get the response
                    StringBuilder builder = new StringBuilder();
                    String inputLine;
                    // readLine strips line terminators, so a multi-line body is joined into one
                    // line: a body "{\n}" arrives as "{}".
                    while ((inputLine = in.readLine()) != null)
                        builder.append(inputLine);

                    // Close reader
                    in.close();

                    // Finish the inner thread.
                    loading = false;

                    // Get the response string
                    String responseText = builder.toString();

                    if (callbacks != null)
                    {
                        // An empty body with a success status is reported as an error rather than
                        // passed on.
                        if (responseText.length() > 0)
                            callbacks.onComplete(responseText);
                        else
                            callbacks.onError("No file to load.");
                    }

                    // Cleared so that a later load does not disconnect a connection that has
                    // already finished.
                    connection = null;
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    loading = false;
                    // URL, connection and read failures all land here with one generic message;
                    // the detail goes only to the stack trace.
                    if (callbacks != null && !alreadySentError)
                        callbacks.onError("A exception was thrown.");
                }
            }
        });
    }

    public String getApplication()
    {
        return application;
    }

    public void setApplication(String application)
    {
        this.application = application;
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    /**
     * Both methods are called on the AsyncTask worker thread, so a listener that touches views
     * must post back to the UI thread itself.
     */
    public static interface AdServiceRequestListener
    {
        public void onComplete(String jsonString);
        public void onError(String errorString);
    }
}
