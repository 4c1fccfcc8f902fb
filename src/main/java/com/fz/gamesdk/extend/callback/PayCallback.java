package com.fz.gamesdk.extend.callback;

import android.content.Context;

public interface PayCallback {
	/**
	 * code 0 when paid, -1 otherwise; data is the order's data.
	 */
	void onPayFinish(Context ctx, int code, String msg, String data);
}
