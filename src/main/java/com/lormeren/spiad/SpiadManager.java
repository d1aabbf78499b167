/*
 * Syncs data gathered from registered receivers with a remote service through one shared instance.
 * spiadSync merges each receiver's JSON on the calling thread. A background task then wraps that
 * JSON with the application name, player id, cached version and advertising id, and posts it with
 * the auth token as a query parameter. A response is parsed into a SpiadObject and handed to the
 * receivers, and its version is cached for the next request; a failure notifies them instead. The
 * isSyncing flag, guarded by the instance lock, admits one sync at a time and is cleared when the
 * request finishes, fails or is skipped, and by clear.
 */
package com.lormeren.spiad;

import android.content.Context;
import android.os.AsyncTask;

import com.lormeren.spiad.http.RequestListener;
import com.lormeren.spiad.http.Retainer;
import com.lormeren.spiad.http.UrlParams;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpiadManager {
    private static SpiadManager instance;

    /**
     * The first call wins and later calls are ignored. instance() returns null until this has run.
     */
    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new SpiadManager(context);
        }
    }

    public static SpiadManager instance() {
        return instance;
    }

    private final static String GALRELIO_CURRENCY_SET = "https://spiad-service.example/client-service/spiad/save?%s";

    private Context appContext;
    private String applicationName;
    private String authToken;
    private SpiadCacheManager cacheManager;

    private Retainer retainer;
    /**
     * Last advertising id read from Play services. It stays empty until a lookup succeeds, and
     * while empty the mismatch check in dispatchReceiversResponse never fires.
     */
    private String advertisingId = "";

    private List<SpiadResponseReceiver> receivers;

    private boolean isSyncing = false;

    private SpiadManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.receivers = new ArrayList<>();
        cacheManager = new SpiadCacheManager(context, "SpiadCache");
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setAuthToken(String newAuthToken) {
        this.authToken = newAuthToken;
    }

    /**
     * The player id serves as the cache manager's statement id, so the cached version is kept per
     * player.
     */
    public void setPlayerId(String newPlayerId) {
        cacheManager.setCurrentStatement(newPlayerId);
    }

    public void registerSpiadReceiver(SpiadResponseReceiver receiver) {
        receivers.add(receiver);
    }

    public void unregisterSpiadReceiver(SpiadResponseReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * Cancels any running request before resetting the flag so a new sync can start. The stored
     * player pointer and the token are dropped, so later syncs are skipped until both are set
     * again.
     */
    public void clear() {
        if (retainer != null) {
            retainer.cancel();
        }

        synchronized (this) {
            this.isSyncing = false;
        }

        cacheManager.clear();
        this.authToken = null;
    }

    /**
     * Runs on a background thread, since the Play services advertising id lookup may not be called
     * on the main thread. If the lookup fails, the request still goes out without an advertisingId
     * field in the data.
     */
    private void spiadSave(final JSONObject content) {
        String jsonData = "";

        try {
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                advertisingId = adInfo.getId();
                content.put("advertisingId", advertisingId);
            } catch (GooglePlayServicesNotAvailableException | IOException | GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }

            JSONObject jsonObject;

            jsonObject = new JSONObject();
            jsonObject.put("applicationName", applicationName);
            jsonObject.put("contentType", "application/json");
            // The merged receiver data travels as a JSON string inside the envelope, not as a
            // nested object.
            jsonObject.put("data", content.toString());
            jsonObject.put("playerId", cacheManager.getCurrentStatement());
            // The version cached from this player's previous sync; it is absent on the first sync.
            if (cacheManager.getCacheData() != null) {
                jsonObject.put("version", cacheManager.getCacheData());
            }

            jsonData = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UrlParams params = new UrlParams();
        params.addParam("token", authToken);

        // A new Retainer is needed each time because an AsyncTask runs only once. Keeping it in a
        // field lets clear() cancel it.
        retainer = new Retainer();
        retainer.setContentType(Retainer.CONTENT_TYPE_APPLICATION_JSON);
        retainer.retain(String.format(GALRELIO_CURRENCY_SET, params.toString()), jsonData, new RequestListener() {
            @Override
            public void onRequestResponse(String response) {
                // Both callbacks run on the request's background thread, so receivers are called
                // off the main thread. The flag is cleared only after processing, so a sync
                // requested during dispatch is ignored.
                processSyncResponse(response);
                synchronized (SpiadManager.this) {
                    isSyncing = false;
                }
            }

            @Override
            public void onRequestFailed(int statusCode) {
                dispatchReceiversRequestFailed();
                synchronized (SpiadManager.this) {
                    isSyncing = false;
                }
            }
        });
    }

    /**
     * Returns at once if a sync is already running. Receivers are read in registration order, and
     * a later receiver's key overwrites an earlier one's value.
     */
    public void spiadSync() {
        synchronized (this) {
            if (isSyncing) {
                return;
            }
            isSyncing = true;
        }

        final JSONObject object = new JSONObject();
        for (SpiadResponseReceiver receiver : receivers) {
            if (receiver == null) {
                continue;
            }

            JSONObject requestResult = receiver.spiadRequestingData();
            for (Iterator iterator = requestResult.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                try {
                    object.put(key, requestResult.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Without a token or player id, the request is skipped and the flag cleared, so a
                // later sync runs once they are set.
                if (authToken == null || cacheManager.getCurrentStatement() == null) {
                    synchronized (SpiadManager.this) {
                        isSyncing = false;
                    }
                    return;
                }

                spiadSave(object);
            }
        });
    }

    private void processSyncResponse(String response) {
        try {
            SpiadObject spiadObject = new SpiadObject(response);
            dispatchReceiversResponse(spiadObject);
            // Runs after dispatch, so receivers see the version cached before this response. For
            // example, with "3" cached and a response version of 4, receivers get "3" and then "4"
            // is stored. A missing version is stored as "0".
            cacheManager.saveCacheData(String.valueOf(spiadObject.getVersion()));
        } catch (JSONException e) {
            e.printStackTrace();
            dispatchReceiversRequestFailed();
        }
    }

    private void dispatchReceiversResponse(SpiadObject spiadObject) {
        // Iterates a copy so a receiver can unregister itself inside the callback without a
        // ConcurrentModificationException.
        for (SpiadResponseReceiver receiver : new ArrayList<>(receivers)) {
            if (receiver == null) {
                continue;
            }

            String responseAdvertisingId;
            try {
                JSONObject object = new JSONObject(spiadObject.getData());
                responseAdvertisingId = object.getString("advertisingId");
            } catch (JSONException e) {
                e.printStackTrace();
                responseAdvertisingId = "";
            }

            // Compares the id sent with the one echoed in the response data. When both are known
            // and differ, the cache is set to "0", so this receiver and the later ones get "0".
            if (!advertisingId.isEmpty() && !responseAdvertisingId.isEmpty() && !advertisingId.equals(responseAdvertisingId)) {
                cacheManager.saveCacheData("0");
            }
            receiver.onSpiadDataResponse(spiadObject, cacheManager.getCacheData());
        }
    }

    private void dispatchReceiversRequestFailed() {
        for (SpiadResponseReceiver receiver : new ArrayList<>(receivers)) {
            if (receiver == null) {
                continue;
            }

            receiver.onSpiadRequestFailed();
        }
    }

}
