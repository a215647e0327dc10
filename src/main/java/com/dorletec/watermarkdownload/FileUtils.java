/*
 * Turns byte counts from a single file, a whole directory tree or the external storage root into
 * short texts that use 1024-based units with two decimals.
 */
package com.dorletec.watermarkdownload;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Sizes of files, folders and storage as readable texts.
 */
public class FileUtils {

    public static String getFileDirectorySize(String dir) {
        return formatSize(getSize(new File(dir)));
    }

    /**
     * [0] the free space, [1] the whole space of the external storage.
     */
    public static String[] getSpaceSize() {
        File root = Environment.getExternalStorageDirectory();
        return new String[]{formatSize(root.getUsableSpace()), formatSize(root.getTotalSpace())};
    }

    public static String getFormatFileSize(String path) {
        return formatSize(new File(path).length());
    }

    /**
     * Recurses through listFiles. Anything that cannot be listed, such as a plain file, counts its
     * own length, and a missing path counts 0. For the tree {one.mp4: 1000, a/0.ts: 2072} the sum
     * is 3072.
     */
    private static long getSize(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File child : files) {
            size += getSize(child);
        }
        return size;
    }

    /**
     * The thresholds are powers of 1024: 1023 gives "1023B", 3072 gives "3.00KB", and 1572864
     * gives "1.50MB".
     */
    private static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024.0) + "MB";
        }
        return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
    }
}
