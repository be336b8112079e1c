/*
 * Deletes one file or empty directory; false means nothing was removed.
 */
package com.jalnoren.utils;

import java.io.File;

public class BBFileUtil {

    public static boolean removeFile(String path) {
        return new File(path).delete();
    }
}
