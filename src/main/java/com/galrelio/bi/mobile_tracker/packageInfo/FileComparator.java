package com.galrelio.bi.mobile_tracker.packageInfo;

import java.io.File;
import java.util.Comparator;

/**
 * Orders the queued package files oldest first, so they are sent in the order they were written.
 * Files written within the same clock tick keep the order of their file number.
 */
public class FileComparator implements Comparator<File> {
    @Override
    public int compare(File file1, File file2) {
        int byTime = Long.compare(file1.lastModified(), file2.lastModified());
        if (byTime != 0) return byTime;
        return Integer.compare(fileNumber(file1), fileNumber(file2));
    }

    // Package files are named mobile_tracker_file_<number>_<1|2>; other names count as 0
    private static int fileNumber(File file) {
        String[] parts = file.getName().split("_");
        try {
            return parts.length > 1 ? Integer.parseInt(parts[parts.length - 2]) : 0;
        } catch (NumberFormatException exception) {
            return 0;
        }
    }
}
