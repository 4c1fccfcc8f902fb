package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's SDK (payment service; not to be had here). pay() answers the way Alipay's
 * client does, with a result string "resultStatus={..};memo={..};result={..}". It answers unpaid
 * (6001, the user left the payment) unless a test has called answerPaid(true).
 */
public class PayTask {
	private static volatile boolean paid = false;
	private static volatile String lastOrderInfo;

	public PayTask(Activity activity) {
	}

	/**
	 * For tests only: whether the next payments succeed.
	 */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/**
	 * For tests: the order string the last pay() was given.
	 */
	public static String lastOrderInfo() {
		return lastOrderInfo;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		lastOrderInfo = orderInfo;
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
