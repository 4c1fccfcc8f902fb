/*
 * Payment web page activity: JavaScript calls doPaySuccess, doPayFailed or closeWeb, each wraps
 * its arguments in a PayResultModel and posts it, and onHandleMessage then reports it to the
 * static mPayCallback and finishes the activity. Success and failure codes are reported the same
 * way through onPayFinish.
 */
package com.fz.gamesdk.base;

import android.content.Intent;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.fz.gamesdk.extend.callback.PayCallback;
import com.fz.gamesdk.extend.util.StringUtils;

public class BasePayWebActivity extends BaseWebActivity{
	static final int MSG_PAY_S = 21001;
	static final int MSG_PAY_F = 21002;
	
	/**
	 * Static, so it is shared by every instance and stays set until replaced through
	 * setPayCallback.
	 */
	public static PayCallback mPayCallback;

	public String orderData = "";

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case MSG_PAY_S:
			if(mPayCallback != null){
				int status = -1;
				String message = "";
				String data = "";
				if(msg.obj != null){
					PayResultModel payResultModel = (PayResultModel) msg.obj;
					// A code that StringUtils.str2Int cannot convert is reported as -1; status
					// also stays -1 when no model was attached.
					status = StringUtils.str2Int(payResultModel.code, -1);
					message = payResultModel.msg;
					data = payResultModel.data;
				}
				// When the page returns no data, the stored orderData is reported instead.
				data = StringUtils.isNull(data) ? orderData : data;
				mPayCallback.onPayFinish(null, status, message, data);
			}
			// Finishes even when no callback is set.
			finish();
			break;
		case MSG_PAY_F:
			if(mPayCallback != null){
				int status = -1;
				String message = "";
				String data = "";
				if(msg.obj != null){
					PayResultModel payResultModel = (PayResultModel) msg.obj;
					status = StringUtils.str2Int(payResultModel.code, -1);
					message = payResultModel.msg;
					data = payResultModel.data;
				}
				data = StringUtils.isNull(data) ? orderData : data;
				mPayCallback.onPayFinish(null, status, message, data);
			}
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void initData() {
		super.initData();
	}
	
	/**
	 * 设置支付回调
	 * @param payCallback
	 */
	public static void setPayCallback(PayCallback payCallback){
		mPayCallback = payCallback;
	}

	@JavascriptInterface
	public void doPaySuccess (String code, String msg, String data) {
		PayResultModel payResultModel = new PayResultModel(code, msg, data);
		sendMessage(MSG_PAY_S, payResultModel);
	}

	@JavascriptInterface
	public void doPayFailed (String code, String msg, String data) {
		PayResultModel payResultModel = new PayResultModel(code, msg, data);
		sendMessage(MSG_PAY_F, payResultModel);
	}

	@Override
	@JavascriptInterface
	public void closeWeb () {
		String msg = getString(getStringId("fzg_string_pay_fail_cancel"));
		// Closing the page counts as a failed payment with code "-1", the cancel message and the
		// order data.
		PayResultModel payResultModel = new PayResultModel("-1", msg, orderData);
		sendMessage(MSG_PAY_F, payResultModel);
	}

	/**
	 * Non-static inner class that only carries the three strings from a bridge call to the
	 * handler.
	 */
	public class PayResultModel {
		String code = "";
		String msg = "";
		String data = "";

		public PayResultModel (String code, String msg, String data) {
			this.code = code;
			this.msg = msg;
			this.data = data;
		}
	}

}
