/*
 * Manages the tracker directory through static state. The package being built is double-buffered
 * across two files that writes alternate between, so a failed write still leaves the previous
 * copy. `addFileToQueue` keeps the newest copy, deletes the other and forgets both, so the next
 * save starts a new pair named with the current counter. Every file in the directory is treated as
 * queued for upload. `setFilesDirectory` must run first, because `filesDir` stays null until then.
 */
package com.galrelio.bi.mobile_tracker.packageInfo;

import com.galrelio.bi.mobile_tracker.utils.PersistentConfigUtil;
import com.galrelio.bi.mobile_tracker.utils.TrackerLogs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Handles package file storage
 */
public final class PackageStorage {
    private static String MOBILE_TRACKER_DIR = "mobile_tracker_directory";
    private static String MOBILE_TRACKER_FILE = "mobile_tracker_file_";
    public static File filesDir;
    private static File file1;
    private static File file2;
    /**
     * Names the file the next save goes to. After a save it points at the other file, so the read
     * and cleanup methods invert it to find the file just written.
     */
    private static boolean writeToFile1 = false;


    /**
     * Only the first call has an effect; later calls with a different directory are ignored.
     */
    public static void setFilesDirectory(File mainDir) {
        if (filesDir == null) {
            File trackerDir = new File(mainDir, MOBILE_TRACKER_DIR);
            trackerDir.mkdir();
            TrackerLogs.debugLog("tracker directory - " + trackerDir.getPath());
            filesDir = trackerDir;
        }
    }

    /**
     * Counts every entry in the directory, including the pair file still being built.
     */
    public static boolean hasSavedPackages() {
        int fileSize = new File(filesDir.getPath()).list().length;
        TrackerLogs.debugLog("check saved packages - " + fileSize);
        return (fileSize > 0);
    }

    public static boolean hasPackagesToAdd() {
        return (file1 != null && file2 != null);
    }

    /**
     * Trace: with both files null, the first call writes `file1` ("_N_1") and clears the flag. The
     * second writes `file2` ("_M_2") and sets it. The third deletes and recreates `file1`, keeping
     * its old name. Each file is emptied before it is written, so opening in append mode still
     * yields one package.
     */
    public static FileOutputStream tryAndSaveProto(int fileNumber) throws IOException {
        FileOutputStream outputStream;
        TrackerLogs.debugLog("try to save proto - file no.: " + fileNumber);
        // When neither file exists yet, start with file 1
        if (file1 == null && file2 == null) {
            writeToFile1 = true;
        }

        // Saves to file, alternating between the two files on each call
        if (!writeToFile1) {
            // Saves to file 2, file 1 is next
            writeToFile1 = true;
            if (file2 == null) file2 = new File(filesDir, MOBILE_TRACKER_FILE + fileNumber + "_2");
            TrackerLogs.debugLog("saving to file: " + file2.getName());
            file2.delete();
            file2.createNewFile();
            outputStream = new FileOutputStream(file2, true);
        } else {
            // Saves to file 1, file 2 is next
            writeToFile1 = false;
            if (file1 == null) file1 = new File(filesDir, MOBILE_TRACKER_FILE + fileNumber + "_1");
            TrackerLogs.debugLog("saving to file: " + file1.getName());
            file1.delete();
            file1.createNewFile();
            outputStream = new FileOutputStream(file1, true);
        }

        return outputStream;
    }

    /**
     * Deletes and forgets the file targeted by the last save attempt, leaving the other copy in
     * place.
     */
    public static void checkSavedContent() {
        TrackerLogs.debugLog("check saved content");
        if (!writeToFile1 && file1 != null) {
            file1.delete();
            file1 = null;
        }
        if (writeToFile1 && file2 != null) {
            file2.delete();
            file2 = null;
        }
    }

    public static FileInputStream tryAndGetSavedProto() throws FileNotFoundException {
        FileInputStream inputStream;

        // Opens the last file that PackageBuilder saved within
        if (!writeToFile1) inputStream = new FileInputStream(file1);
        else inputStream = new FileInputStream(file2);
        return inputStream;
    }

    /**
     * With the flag false, `file1` holds the latest save and `file2` is deleted. With the flag
     * true, the reverse applies. The surviving file stays in the directory as a queued package.
     */
    public static void addFileToQueue() {
        TrackerLogs.debugLog("add file to queue");
        if (!writeToFile1 && file2 != null) {
            // Removes the file 2 if the flag is false
            file2.delete();
        } else if (writeToFile1 && file1 != null) {
            // Removes the file 1 if the flag is true
            file1.delete();
        }
        // Drop references to the files
        file1 = null;
        file2 = null;
    }

    public static File[] getFilesInQueue() {
        TrackerLogs.debugLog("get files in queue");
        File baseDir = new File(filesDir.getPath());
        File[] filesToSend = baseDir.listFiles();
        // The order comes from `FileComparator`, and `PackageRequest` uploads the files in this
        // order.
        Arrays.sort(filesToSend, new FileComparator());
        for (File fileToSend : filesToSend) {
            TrackerLogs.debugLog("file name: " + fileToSend.getName() + " /last modified: " + fileToSend.lastModified());
        }
        return filesToSend;
    }

    public static void removeFile(File lastSentFile) {
        TrackerLogs.debugLog("remove file: " + lastSentFile.getName());
        lastSentFile.delete();

        // Once the directory is empty, the counter goes back to 0, so file numbering starts over.
        if (!hasSavedPackages()) PersistentConfigUtil.updateCount(0);
    }
}
