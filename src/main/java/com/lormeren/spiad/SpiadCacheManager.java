/*
 * Keeps one cached string per statement id in a private SharedPreferences file, plus a pointer key
 * that records which id is current. The constructor reloads both, and saving writes both together.
 */
package com.lormeren.spiad;

import android.content.Context;
import android.content.SharedPreferences;

public class SpiadCacheManager {
    private static final String SPIAD_CACHE_PREFS = "SPIAD_CACHE_PREFS";
    private static final String DEFAULT_STATEMENT = "DEFAULT_STATEMENT";

    /**
     * Default file name, used when the constructor gets null. A non-null name such as "SpiadCache"
     * gives "SPIAD_CACHE_PREFS_SpiadCache" instead.
     */
    private String cacheName = SPIAD_CACHE_PREFS + "SpiadCache";
    private Context appContext;
    private String currentStatement = null;
    private String cacheData = null;

    public SpiadCacheManager(Context context, String cacheName) {
        this.appContext = context.getApplicationContext();
        if (cacheName != null) {
            this.cacheName = SPIAD_CACHE_PREFS + "_" + cacheName;
        }
        loadCache();
    }

    /**
     * Writes nothing unless both the id and the data are set, so the stored pointer never names an
     * id without data under it.
     */
    private void saveCache() {
        if (currentStatement == null || cacheData == null) {
            return;
        }

        SharedPreferences.Editor spiadCache = appContext.getSharedPreferences(cacheName, Context.MODE_PRIVATE).edit();
        spiadCache.putString(DEFAULT_STATEMENT, currentStatement)
                  .putString(currentStatement, cacheData)
                  .apply();
    }

    private void loadCache() {
        SharedPreferences spiadCache = appContext.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
        currentStatement = spiadCache.getString(DEFAULT_STATEMENT, null);
        if (currentStatement != null) {
            cacheData = spiadCache.getString(currentStatement, null);
        }
    }

    public void clear() {
        SharedPreferences.Editor spiadCache = appContext.getSharedPreferences(cacheName, Context.MODE_PRIVATE).edit();
        // Only the pointer key is removed. Data stored under each id stays on disk, and selecting
        // that id again reloads it.
        spiadCache.remove(DEFAULT_STATEMENT).apply();

        currentStatement = null;
        cacheData = null;
    }

    public String getCurrentStatement() {
        return currentStatement;
    }

    /**
     * Does not persist the id; it becomes the stored pointer only at the next saveCacheData. A
     * null id leaves the in-memory data unchanged.
     */
    public void setCurrentStatement(String newStatementId) {
        this.currentStatement = newStatementId;
        if (currentStatement != null) {
            SharedPreferences spiadCache = appContext.getSharedPreferences(cacheName, Context.MODE_PRIVATE);
            cacheData = spiadCache.getString(currentStatement, null);
        }
    }

    public void saveCacheData(String cacheData) {
        if (cacheData == null) {
            return;
        }

        this.cacheData = cacheData;
        saveCache();
    }

    public String getCacheData() {
        return cacheData;
    }
}
