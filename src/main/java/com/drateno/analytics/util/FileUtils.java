package com.drateno.analytics.util;

import java.io.File;

public class FileUtils {

    /**
     * Bytes of the files below folder; 0 when it is absent.
     */
    public static long getFolderSize(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        // listFiles is null for a plain file or a missing path. A plain file counts its own
        // length.
        if (files == null) {
            return folder.isFile() ? folder.length() : 0;
        }
        for (File file : files) {
            // Directories are added recursively.
            size += file.isDirectory() ? getFolderSize(file) : file.length();
        }
        return size;
    }
}
