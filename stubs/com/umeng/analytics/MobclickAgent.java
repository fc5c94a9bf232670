/*
 * Stand-in for the analytics SDK's MobclickAgent (no registry serves it, and its service can't be
 * had here): the calls that the activities make, each doing nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
