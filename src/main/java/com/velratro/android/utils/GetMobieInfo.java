/*
 * Fills a MobieInfo from the given uuid, the Build model and release strings, and the pixel size
 * of the activity's default display.
 */
package com.velratro.android.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.velratro.android.beans.MobieInfo;

/**
 * 收集手机信息：uuid、型号、系统版本、屏幕大小
 */
public class GetMobieInfo {
	public static MobieInfo GetMobieInfo(Context context, Activity activity,
			String uuid) {
		DisplayMetrics dm = new DisplayMetrics();
		// The activity must already have a window manager here; the width and height are read from
		// the display metrics in pixels.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		MobieInfo info = new MobieInfo();
		info.uuid = uuid;
		info.model = Build.MODEL;
		info.version = Build.VERSION.RELEASE;
		info.width = dm.widthPixels;
		info.height = dm.heightPixels;
		return info;
	}
}
