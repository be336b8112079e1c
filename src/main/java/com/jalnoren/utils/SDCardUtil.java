/*
 * Paths for the external storage root and folders on it.
 */
package com.jalnoren.utils;

import android.os.Environment;

import java.io.File;

public class SDCardUtil {

    /**
     * 外部存储根目录，以分隔符结尾
     */
    public static String getSDPATH() {
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    public static boolean checkDirExist(String path) {
        return new File(path).isDirectory();
    }

    public static boolean createDir2SDCard(String path) {
        // Also creates missing parents; false when the folder already exists.
        return new File(path).mkdirs();
    }
}
