/*
 * Writes debug messages to logcat under one fixed tag; nothing is written to a file.
 */
package cn.com.alravan.util;

import android.util.Log;

/**
 * 调试日志
 */
public class FileUtil {
	private static final String TAG = "TopSales";

	/**
	 * 记录一条调试日志（写入logcat）。msg可以为null。
	 */
	public static void saveLog(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
