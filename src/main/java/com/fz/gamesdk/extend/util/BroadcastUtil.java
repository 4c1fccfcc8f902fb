package com.fz.gamesdk.extend.util;

import android.content.Context;
import android.content.Intent;

public class BroadcastUtil {

	/**
	 * An ordinary broadcast, so a receiver registered on any of the app's contexts gets it.
	 */
	public static void sendBroadcast(Context ctx, Intent intent) {
		if (ctx == null || intent == null) {
			return;
		}
		ctx.sendBroadcast(intent);
	}
}
