package com.fz.gamesdk.extend.util;

import android.content.Context;
import android.provider.Settings;

public class IMEIUtil {

	/**
	 * The device's ANDROID_ID; "" when it can't be read.
	 */
	public static String getDeviceIdAndroidId(Context ctx) {
		try {
			String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			return id == null ? "" : id;
		} catch (Exception e) {
			return "";
		}
	}
}
