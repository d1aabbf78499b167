package com.lormeren.playgames.v2;

import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play Games Cache Manager<br>
 * It manages a cache using the application's SharedPreferences.
 */
public class GPGCacheManager {
    
    /** "initialized_key" **/
    private static final String INITIALIZED_KEY = "initialized_key";
    /** "pending_objects_key" **/
    private static final String PENDING_OBJECTS_KEY = "pending_objects_key";
    
    /** Application's SharedPreferences **/
    private SharedPreferences prefs;
    /** List of objects pending for submission **/
    private List<PendingObject> pendingObjects;
    
    /**
     * Constructor
     * @param prefs Application's SharedPreferences
     */
    public GPGCacheManager(SharedPreferences prefs) {
        // Stored pending objects are wiped only on the first run, when the initialized flag is
        // absent, and kept on every later construction.
        GPGCacheManager.log(getClass(), "constructor called");
        this.prefs = prefs;
        if (!this.prefs.getBoolean(INITIALIZED_KEY, false)) {
            this.prefs.edit()
                .putBoolean(INITIALIZED_KEY, true)
                .remove(PENDING_OBJECTS_KEY)
                .apply();
        }
    }
    
    /**
     * Load current pending objects from the persisted SharedPreferences values.<br>
     * Use in tandem with saveObjects().
     */
    void loadObjects() {
        GPGCacheManager.log(getClass(), "loadObjects()");
        
        // Every load rebuilds the list from storage, so edits made in memory and not saved are
        // dropped.
        pendingObjects = new ArrayList<PendingObject>();
        String pendingJson = this.prefs.getString(PENDING_OBJECTS_KEY, null);
        PendingObject object;
        if (pendingJson != null) {
            try {
                JSONArray array = new JSONArray(pendingJson);
                for (int i = 0; i < array.length(); i++) {
                    // A malformed entry is skipped and the rest still load; an unparsable array
                    // leaves the list empty.
                    try {
                        object = new PendingObject(array.getJSONObject(i));
                        GPGCacheManager.log(getClass(), "loadObjects() - loading object: %s", object);
                        pendingObjects.add(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        GPGCacheManager.log(getClass(), "loadObjects() - objects loaded count: %d", pendingObjects.size());
    }
    
    /**
     * Persist {@code objects} on the cache.
     * @param objects {@link List} of {@link PendingObject}
     */
    void saveObjects(List<PendingObject> objects) {
        GPGCacheManager.log(getClass(), "saveObjects()");
        
        SharedPreferences.Editor editor = this.prefs.edit();
        
        if (objects != null) {
            GPGCacheManager.log(getClass(), "saveObjects() - saving objects count: %d", objects.size());
            // PendingObject is a JSONObject, so each entry serializes with its object_type,
            // object_id and optional value keys.
            editor.putString(PENDING_OBJECTS_KEY, new JSONArray(objects).toString());
        } else {
            GPGCacheManager.log(getClass(), "saveObjects(save: null) - removing objects");
            editor.remove(PENDING_OBJECTS_KEY);
        }
        
        editor.apply();
        // Cleared after every save so that the persisted string stays the only source of truth and
        // the next use must reload.
        pendingObjects = null;
    }

    /**
     * Add a {@link PendingObject} to the cache
     * @param objectType {@link ObjectType}
     * @param objectId a valid <code>"Achievement ID"</code>, <code>"Leader Board ID"</code> or <code>"Event ID"</code>
     */
    void addObject(ObjectType objectType, String objectId) {
        GPGCacheManager.log(getClass(), "addObject(type: %s, objectId: %s)", objectType, objectId);
        
        // Reloads first so the new entry is appended to what is persisted, not to a stale list.
        loadObjects();
        
        PendingObject object = new PendingObject()
            .setObjectType(objectType)
            .setObjectId(objectId);
        
        pendingObjects.add(object);
        GPGCacheManager.log(getClass(), "addObject() - adding object: %s", object);
        saveObjects(pendingObjects);
    }
    
    /**
     * Add a {@link PendingObject} to the cache
     * @param objectType {@link ObjectType}
     * @param objectId a valid <code>"Achievement ID"</code>, <code>"Leader Board ID"</code> or <code>"Event ID"</code>
     * @param value this can be the <i>Achievement's increment step</i>, a <i>score</i> or <i>Event's value</i>
     */
    void addObject(ObjectType objectType, String objectId, int value) {
        // Same as the two-argument form, but it also stores value, which makes hasValue true for
        // this entry.
        GPGCacheManager.log(getClass(), "addObject(type: %s, objectId: %s, value: %d)", objectType, objectId, value);
        
        loadObjects();
        
        PendingObject object = new PendingObject()
            .setObjectType(objectType)
            .setObjectId(objectId)
            .setValue(value);
        
        pendingObjects.add(object);
        GPGCacheManager.log(getClass(), "addObject() - adding object: %s", object);
        saveObjects(pendingObjects);
    }
    
    /**
     * Send the pending objects to the <i>Google Play Games</i> servers.<br>
     * IMPORTANT: {@link GoogleApiClient} must be valid and connected.
     * @param googleApiClient a valid and connected {@link GoogleApiClient}
     */
    void publishPendingObjects(GoogleApiClient googleApiClient) {
        GPGCacheManager.log(getClass(), "publishPendingObjects(client: %s)", googleApiClient);
        // With no connected client nothing is loaded or removed, so pending entries remain for a
        // later call.
        if ((googleApiClient != null) && googleApiClient.isConnected()) {
            loadObjects();
            PendingObject object;
            while (pendingObjects.size() > 0) {
                object = pendingObjects.get(0);
                GPGCacheManager.log(getClass(), "publishPendingObjects() - sending pending object: %s", object);
                // A type code outside 0 to 2 loads as null, and switching on null throws
                // NullPointerException here.
                switch (object.getObjectType()) {
                case ACHIEVEMENT:
                    // An achievement with a value is incremented by that step; one without a value
                    // is unlocked.
                    if (object.hasValue()) {
                        Games.Achievements.increment(googleApiClient, object.getObjectId(), object.getValue());
                    } else {
                        Games.Achievements.unlock(googleApiClient, object.getObjectId());
                    }
                    break;
                case SCORE:
                    // Without a stored value, getValue returns 0, so a score or event entry would
                    // send 0.
                    Games.Leaderboards.submitScore(googleApiClient, object.getObjectId(), object.getValue());
                    break;
                case EVENT:
                    Games.Events.increment(googleApiClient, object.getObjectId(), object.getValue());
                    break;
                }
                // Entries are dropped only after their call is issued, always in insertion order;
                // the calls' results are not awaited or checked.
                pendingObjects.remove(0);
            }
            // The stored key is removed only after the whole loop, so an exception midway leaves
            // every entry persisted to be sent again.
            saveObjects(null);
        }
    }
    
    /**
     * Enumerator with pre-defined types of objects
     */
    public enum ObjectType {
        /** Used with <i>Google Play Games Achievement</i> **/
        ACHIEVEMENT,
        /** Used with <i>Google Play Games Score</i> **/
        SCORE,
        /** Used with <i>Google Play Games Event</i> **/
        EVENT;
        
        /**
         * These codes are what gets persisted; changing them breaks entries already saved and must
         * stay in step with valueOf(int).
         */
        public int value() {
            switch(this) {
            case ACHIEVEMENT: return 0;
            case SCORE:       return 1;
            case EVENT:       return 2;
            default:          return -1;
            }
        }
        
        /**
         * Unknown codes map to null rather than throwing, so callers must allow for a null type.
         */
        public static ObjectType valueOf(int value) {
            switch (value) {
            case 0:  return ACHIEVEMENT;
            case 1:  return SCORE;
            case 2:  return EVENT;
            default: return null;
            }
        }
        
    }
    
    /**
     * Wrapper of {@link JSONObject} to hold object's properties pending for persistence in cache
     */
    class PendingObject extends JSONObject {
        
        public PendingObject() {
            super();
        }
        
        /**
         * Copies through a string round trip so the new object holds the same keys as the parsed
         * entry.
         */
        public PendingObject(JSONObject json) throws JSONException {
            super(json.toString());
        }
        
        /**
         * A missing or non-integer object_type yields null after the stack trace is printed.
         */
        public ObjectType getObjectType() {
            try {
                return ObjectType.valueOf(getInt("object_type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        public String getObjectId() {
            try {
                return getString("object_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        
        public int getValue() {
            try {
                return getInt("value");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
        
        public PendingObject setObjectType(ObjectType objectType) {
            try {
                // A null objectType throws NullPointerException here, which this catch does not
                // handle.
                put("object_type", objectType.value());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
        
        public PendingObject setObjectId(String objectId) {
            try {
                put("object_id", objectId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
        
        public PendingObject setValue(int value) {
            try {
                put("value", value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
        
        /**
         * Only key presence counts, so a stored value of 0 still reports true.
         */
        public boolean hasValue() {
            return this.has("value");
        }
        
    }
    
    static void log(Class<?> clazz, String message, Object... params) {
        GooglePlayGames.log(clazz.getSimpleName(), message, params);
    }
    
}
