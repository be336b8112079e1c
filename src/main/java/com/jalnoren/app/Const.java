/*
 * The external storage root already ends with a separator, so the relative folder is appended
 * directly.
 */
package com.jalnoren.app;

import com.jalnoren.utils.SDCardUtil;

public class Const {

    public static final String RECORD_PATH = SDCardUtil.getSDPATH() + "com.ralbetec.jalnoren/record";// 录音文件夹
}
