/*
 * Keeps one MatchConnectionData object in a single private app file using Java serialization, so a
 * later launch can read it back and reconnect. save overwrites the file, and getSavedData
 * deserializes it, deleting the file when reading fails. hasSavedData also checks that the port
 * and the required strings are filled, and deletes the file if they are not. clear removes the
 * file whatever its state.
 */
package com.galrelio.buraco.match;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class MatchConnectionDataSave {
    private final static String TAG = "MatchConnectionDataSave";

    private final static String FILE_NAME = "MATCH_CONNECTION_DATA";

    public static void save(final Context context, MatchConnectionData connectionData) {
        ObjectOutputStream objectOutputStream = null;
        try {
            // MODE_PRIVATE replaces any earlier file, so only the latest connection data is kept.
            FileOutputStream fileOutputStream = context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);

            objectOutputStream.writeObject(connectionData);
            fileOutputStream.getFD().sync();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static MatchConnectionData getSavedData(final Context context) {
        ObjectInputStream objectInputStream = null;
        Object matchData = null;

        try {
            FileInputStream fileInputStream = context.getApplicationContext().openFileInput(FILE_NAME);
            objectInputStream = new ObjectInputStream(fileInputStream);

            matchData = objectInputStream.readObject();
        } catch (Exception e) {
            logDataCorrution();
            clear(context);
            e.printStackTrace();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Null whenever reading failed.
        return (MatchConnectionData) matchData;
    }

    public static boolean hasSavedData(final Context context) {
        // Reads and deserializes the file on every call, and may delete it as a side effect.
        return hasMatchConnectionData(context, getSavedData(context));
    }

    public static void clear(Context context) {
        try {
            File file = new File(context.getApplicationContext().getFilesDir(), FILE_NAME);
            // The boolean result of delete is ignored, so deleting a file that does not exist is
            // not treated as an error.
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logDataCorrution() {
        Log.e(TAG, "getSavedData(): Error reading corrupted data file. Clearing it...");
    }

    private static boolean hasMatchConnectionData(final Context context, MatchConnectionData data) {
        if (data == null)
            return false;

        // A readable but incomplete object is treated like a corrupt file: it is logged and
        // deleted so it is not retried.
        if (!isValid(data)) {
            logDataCorrution();
            clear(context);
            return false;
        }

        return true;
    }

    private static boolean isValid(MatchConnectionData data) {
        // The port must be positive and each of the five strings non-null and non-empty; the
        // password is not checked, so an empty password passes.
        return data.getPort() > 0
                && !TextUtils.isEmpty(data.getHost())
                && !TextUtils.isEmpty(data.getLogin())
                && !TextUtils.isEmpty(data.getAuthToken())
                && !TextUtils.isEmpty(data.getPlatform())
                && !TextUtils.isEmpty(data.getGameName());
    }
}
