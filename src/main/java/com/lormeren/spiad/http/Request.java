/*
 * Runs one HTTP request per instance as an AsyncTask, taking the URL, body and listener as its
 * three execute arguments. Subclasses choose the method, as Retainer does with POST.
 * doInBackground opens the connection, writes the body for POST or PUT, reads a 200 response and
 * reports it to the listener, checking for cancellation between steps. cancel disconnects the
 * shared connection field and flags the task, so those checks end it without any callback.
 */
package com.lormeren.spiad.http;

import android.os.AsyncTask;

import com.galrelio.buraco.BackendHost;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class Request extends AsyncTask<Object, Float, Void> {
    protected String appName;
    protected String appVersion;
    protected String contentType;
    protected HttpURLConnection connection;

    public Request() {
        appName = "";
        appVersion = "";
        contentType = null;
        connection = null;
    }

    @Override
    protected Void doInBackground(Object... objects) {
        // Positions are fixed by the callers: Retainer passes the POST body as data, while Fetcher
        // passes null because a GET writes nothing.
        String url = (String) objects[0];
        String data = (String) objects[1];
        RequestListener listener = (RequestListener) objects[2];

        try {
            // The URL is passed through BackendHost.resolve before the connection opens.
            URL requestUrl = new URL(BackendHost.resolve(url));
            connection = (HttpURLConnection) requestUrl.openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(getHttpMethod());
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            // With appName "Game" and appVersion "2", the header is "Game v2 : " followed by the
            // system http.agent property. It is skipped when either value is empty, as with the
            // no-argument constructor.
            if (!appName.isEmpty() && !appVersion.isEmpty()) {
                connection.setRequestProperty("User-Agent", appName + " v" + appVersion + " : " + System.getProperty("http.agent"));
            }

            boolean willWrite = getHttpMethod().equals("POST") || getHttpMethod().equals("PUT");
            if (willWrite) {
                connection.setDoOutput(true);
            }
            connection.setDoInput(true);
            connection.connect();

            // Once cancelled, the task returns without calling the listener, so the caller gets no
            // callback at all.
            if (isCancelled()) {
                connection.disconnect();
                return null;
            }

            if (willWrite) {
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(connection.getOutputStream())));
                writer.write(data);
                writer.flush();
                writer.close();
            }

            if (isCancelled()) {
                connection.disconnect();
                return null;
            }

            int responseCode = connection.getResponseCode();
            if (isCancelled()) {
                connection.disconnect();
                return null;
            }

            // Only 200 counts as success. Any other code, including 201 or 204, goes to
            // onRequestFailed with that code.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(connection.getInputStream())));
                String line;
                String responseBody = "";
                // readLine drops line breaks, so a multi-line body arrives joined into one line.
                while ((line = reader.readLine()) != null) {
                    responseBody += line;
                    if (isCancelled()) {
                        connection.disconnect();
                        return null;
                    }
                }
                reader.close();
                connection.disconnect();
                if (isCancelled()) {
                    return null;
                }

                if (listener != null) {
                    // An empty 200 body is reported as null, not "".
                    listener.onRequestResponse(responseBody.length() > 0 ? responseBody : null);
                }
            } else {
                connection.disconnect();
                if (isCancelled()) {
                    return null;
                }

                if (listener != null) {
                    listener.onRequestFailed(responseCode);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a timeout or an unreachable host, is reported as status -1.
            // As with the other callbacks, it runs on this background thread.
            e.printStackTrace();
            if (listener != null) {
                listener.onRequestFailed(-1);
            }
        }

        return null;
    }

    protected void startRequest(Object... objects) {
        // AsyncTask allows execute only once per instance, so each request needs a new object.
        this.execute(objects);
    }

    /**
     * Return the Http Method used at the request
     *
     * @return Http Method
     */
    protected abstract String getHttpMethod();

    /**
     * disconnect runs on a pool thread, so a call from the main thread does no network work there.
     * cancel(true) then marks the task cancelled and interrupts it.
     */
    public void cancel() {
        if (connection != null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        this.cancel(true);
    }

}
