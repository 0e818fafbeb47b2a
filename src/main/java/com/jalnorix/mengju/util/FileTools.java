/*
 * Holds storage path strings computed once, when the class is first loaded.
 */
package com.jalnorix.mengju.util;

import android.os.Environment;

import com.jalnorix.mengju.AppConfig;

import java.io.File;

/**
 * SD卡路径常量。SD_FILES 由 AppConfig.InitConfig() 按最终的 APP_NAME 重新赋值。
 */
public class FileTools {

    public static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static String SD_FILES = SD_PATH + File.separator + AppConfig.APP_NAME;
}
