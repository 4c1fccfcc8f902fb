package com.fz.gamesdk.extend.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastUtil {

	/**
	 * A broadcast inside the app's process: a receiver registered with LocalBroadcastManager on
	 * any of the app's contexts gets it, and no other app can send or receive it.
	 */
	public static void sendBroadcast(Context ctx, Intent intent) {
		if (ctx == null || intent == null) {
			return;
		}
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
	}
}
