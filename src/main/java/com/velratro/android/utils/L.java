/*
 * Forwards info, debug and error messages to android.util.Log, all under one tag so that they can
 * be filtered together.
 */
package com.velratro.android.utils;

import android.util.Log;

/**
 * 日志工具：所有页面的日志都用同一个tag
 */
public class L {
	private static final String TAG = "passcode";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
