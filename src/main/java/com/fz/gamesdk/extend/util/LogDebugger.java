package com.fz.gamesdk.extend.util;

import android.util.Log;

import com.fz.gamesdk.extend.FZExtendSDKConfig;

/**
 * The SDK's log: prints only while FZExtendSDKConfig.showDebugLog is on.
 */
public class LogDebugger {
	private static final String TAG = "FZGSDK";

	public static void println(String msg) {
		info(TAG, msg);
	}

	public static void info(String tag, String msg) {
		if (FZExtendSDKConfig.showDebugLog) {
			Log.i(tag, "" + msg);
		}
	}

	public static void exception(String msg) {
		if (FZExtendSDKConfig.showDebugLog) {
			Log.e(TAG, "" + msg);
		}
	}

	public static void exception(Throwable e) {
		if (FZExtendSDKConfig.showDebugLog) {
			Log.e(TAG, "" + e, e);
		}
	}
}
