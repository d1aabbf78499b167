/*
 * Fetches the tracker configuration as JSON with an HTTP GET on a background thread, stores the
 * body through PersistentConfigUtil and applies the stored value to the RemoteConfigurationUtil
 * singleton. The constructor already applies the previously stored configuration synchronously, so
 * callers see the last known settings before the request runs. onPostExecute then notifies the
 * callback on the main thread.
 */
package com.galrelio.bi.mobile_tracker;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.galrelio.buraco.BackendHost;
import com.galrelio.bi.mobile_tracker.interfaces.CallbackInterface;
import com.galrelio.bi.mobile_tracker.utils.ApplicationInfo;
import com.galrelio.bi.mobile_tracker.utils.PersistentConfigUtil;
import com.galrelio.bi.mobile_tracker.utils.RemoteConfigurationUtil;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class RemoteConfigurationRequest extends AsyncTask<Void, Void, Void> {

    /**
     * The app name and version are added to this base path for each request, and
     * BackendHost.resolve yields the final address.
     */
    private static String GALRELIO_INTRANET_URL = "http://client-service.example/client-service/mobile/config/MOBILE_TRACKER/v1/";
    private CallbackInterface remoteConfigCallback;

    public RemoteConfigurationRequest(CallbackInterface callback){
        remoteConfigCallback = callback;
        loadSavedConfiguration();
    }

    /**
     * An empty stored string is skipped. A value that fails to parse is wiped, so the same bad
     * payload is not applied again on the next load.
     */
    public static void loadSavedConfiguration() {
        String remoteConfigGson = PersistentConfigUtil.getRemoteConfiguration();
        TrackerLogs.debugLog("Remote config Gson: " + remoteConfigGson);
        if(!remoteConfigGson.equals("")) {
            Gson gson = new Gson();
            try {
                RemoteConfigurationUtil remoteConfig = gson.fromJson(remoteConfigGson, RemoteConfigurationUtil.class);
                RemoteConfigurationUtil.getInstance().updateRemoteConfiguration(remoteConfig);
            } catch (Exception ex) {
                PersistentConfigUtil.saveRemoteConfiguration("");
                TrackerLogs.logMessage(TrackerLogs.ActionTag.ERROR_TAG, "Remote configuration load failed: " + ex);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        getInputStreamFromUrl();
        return null;
    }

    /**
     * A non-200 status leaves the stored configuration as it was, and any exception falls back to
     * it. Both paths then reapply whatever is stored.
     */
    public void getInputStreamFromUrl() {
        try {
            String url = BackendHost.resolve(GALRELIO_INTRANET_URL + ApplicationInfo.getName() + "?version=" + ApplicationInfo.getVersion());
            HttpClient client = new DefaultHttpClient();
            HttpGet get1 = new HttpGet(url);
            HttpResponse resp1 = client.execute(get1);

            if (resp1.getStatusLine().getStatusCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(resp1.getEntity().getContent()));

                StringBuffer buffer = new StringBuffer();
                String line = "";
                // readLine drops line breaks, so the lines are joined without separators, which
                // leaves a JSON body intact.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                PersistentConfigUtil.saveRemoteConfiguration(buffer.toString());
            }

            loadSavedConfiguration();
        } catch (Exception ex) {
            loadSavedConfiguration();
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        TrackerLogs.debugLog("REMOTE CONFIGURATION LOADED");
        // Runs even when the fetch failed, because doInBackground catches every exception.
        remoteConfigCallback.remoteConfigLoaded();
    }
}
