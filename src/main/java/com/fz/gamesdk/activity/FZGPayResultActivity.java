/*
 * Runs one in-app payment for an order passed in by Intent and shows its result. onCreate reads
 * the order extras and starts onPrepareData, which posts the order to the create-order endpoint. A
 * reply carrying order_info sends MSG_GET_MSG_S, which starts Alipay or WeChat Pay according to
 * ptype. The outcome comes back through the Alipay thread, the WeChat local broadcast receiver or
 * onActivityResult, and each of these sends MSG_PAY_SUCCESS or MSG_PAY_FAIL to update the screen.
 * The OK button and back both send MSG_PAY_OK, which reports resultCode and resultMsg to the
 * static PayCallback and finishes. The static isPaying flag stops a second payment from starting
 * while one is running.
 */
package com.fz.gamesdk.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.base.BaseActivity;
import com.fz.gamesdk.config.SDKConfig;
import com.fz.gamesdk.extend.FZExtendSDKConfig;
import com.fz.gamesdk.extend.callback.PayCallback;
import com.fz.gamesdk.extend.network.PostRequest;
import com.fz.gamesdk.extend.util.JsonUtils;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ResourceUtil;
import com.fz.gamesdk.extend.util.StringUtils;
import com.fz.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

public class FZGPayResultActivity extends BaseActivity {

	static final int MSG_GET_MSG_S = 1002;
	static final int MSG_GET_MSG_F = 1003;
	static final int MSG_PAY_SUCCESS = 1004;
	static final int MSG_PAY_FAIL = 1005;
	static final int MSG_PAY_OK = 1006;


	Button fzg_btn_ok,fzg_btn_manage;
	TextView fzg_txt_order_money,fzg_txt_pay_money_title;
	ImageView fzg_img_pay_result;
	TextView fzg_txt_pay_result,fzg_txt_order_money_tip;
	DisplayImageOptions titleOptions;
	private ImageView fzg_img_pay_title;

	String orderId = "";
	String pId = "";
	String pName = "";
	String money = "";
	String extInfo = "";
	String ptype = "";
	String uid = "";
	String ugid = "";
	String uname = "";
	String orderInfo = "";
	String orderData = "";
	/**
	 * Static, so it is shared by every instance: onCreate finishes at once while it is true, and
	 * it is cleared when a payment thread ends, in onActivityResult and in onDestroy.
	 */
	private static boolean isPaying = false;
	/**
	 * 0 means paid and -1 means failed; MSG_PAY_OK reads this to choose the default message and
	 * passes it to the callback.
	 */
	int resultCode = -1;
	String resultMsg = "error";
	/**
	 * Set through setPayCallback before launch; MSG_PAY_OK skips the report when it is null.
	 */
	public static PayCallback mPayCallback;

	private IWXAPI wxApi;
	/**
	 * Built in onCreate only for wxpay, so it stays empty otherwise and the receiver then ignores
	 * every broadcast.
	 */
	String wxPayAction = "";

	@Override
	protected void onHandleMessage(Message msg) {

		// Every result path goes through this handler, including the one from the Alipay worker
		// thread, so the views are changed only here.
		switch (msg.what) {
		case MSG_GET_MSG_S:

			sendMessage(0);
			// Runs once the server has returned order_info, which both payment methods need;
			// "union" starts nothing here, and its result arrives through onActivityResult.
			if ("alipay".equals(ptype)) {
				doAliPay();
			} else if ("wxpay".equals(ptype)) {
				doWxPay();
			} else if ("union".equals(ptype)) {

			}
			break;

		case MSG_GET_MSG_F:
			// Keeps a server message that onFailure already stored and falls back to the network
			// error text only when there is none.
			if(StringUtils.isNull(resultMsg))
				resultMsg = getString(ResourceUtil.getStringId(this,
					"fzg_string_networkerrorinfo"));
			sendMessage(MSG_PAY_FAIL);
			break;

		case MSG_PAY_SUCCESS:
			sendMessage(3);
			resultCode = 0;
			// The views are set in init and may be missing, so the success code is still recorded
			// even when the screen cannot be updated.
			if(fzg_txt_pay_result == null)
				break;
			fzg_txt_pay_result.setVisibility(View.VISIBLE);
			fzg_img_pay_result.setVisibility(View.VISIBLE);
			fzg_txt_pay_money_title.setVisibility(View.VISIBLE);
			fzg_txt_order_money.setVisibility(View.VISIBLE);
			fzg_txt_order_money_tip.setVisibility(View.VISIBLE);
			fzg_txt_order_money.setText(money);
			fzg_btn_ok.setBackgroundResource(ResourceUtil.getDrawableId(this, "fzg_btn_ok_bg2"));
			fzg_txt_pay_result.setText(ResourceUtil.getStringId(
					this, "fzg_string_pay_s"));
			fzg_img_pay_result.setImageResource(getDrawableId("fzg_icon_pay_result_s"));
			
			break;
		case MSG_PAY_FAIL:
			sendMessage(3);
			resultCode = -1;
			if(fzg_txt_pay_result != null){
				fzg_txt_pay_result.setVisibility(View.VISIBLE);
				fzg_img_pay_result.setVisibility(View.VISIBLE);
				fzg_txt_pay_money_title.setVisibility(View.GONE);
				fzg_txt_order_money.setVisibility(View.GONE);
				fzg_txt_order_money_tip.setVisibility(View.GONE);
				fzg_btn_ok.setBackgroundResource(ResourceUtil.getDrawableId(this, "fzg_btn_ok_bg2"));
				fzg_txt_pay_result.setText(ResourceUtil.getStringId(
						this, "fzg_string_pay_f"));
				fzg_img_pay_result.setImageResource(getDrawableId("fzg_icon_pay_result_f"));
			}
			break;
		case MSG_PAY_OK:
			FZGSDK.setMIShow(true);
			// The same callback call is made in both branches; only the default text differs, e.g.
			// resultCode -1 with an empty resultMsg reports the fzg_string_pay_f text.
			if (resultCode == 0) {
				if(StringUtils.isNull(resultMsg))
					resultMsg = getString(ResourceUtil.getStringId(
							this, "fzg_string_pay_s"));
				if (mPayCallback != null)
					mPayCallback.onPayFinish(getApplicationContext(),
							resultCode, resultMsg, orderData);
			} else {
				if(StringUtils.isNull(resultMsg))
					resultMsg = getString(ResourceUtil.getStringId(
							this, "fzg_string_pay_f"));
				if (mPayCallback != null)
					mPayCallback.onPayFinish(getApplicationContext(),
							resultCode, resultMsg, orderData);
			}

			finish();

			break;

		default:
			break;
		}

	}

	@Override
	protected void doBack() {
		// Back does not just close the screen; it takes the same path as OK so the caller always
		// gets a result.
		sendMessage(MSG_PAY_OK);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Cleared here and set back to true in MSG_PAY_OK before finishing.
		FZGSDK.setMIShow(false);
		Intent intent = getIntent();
		if (intent != null) {
			orderId = intent.getStringExtra("orderId");
			pId = intent.getStringExtra("pId");
			pName = intent.getStringExtra("pName");
			money = intent.getStringExtra("money");
			extInfo = intent.getStringExtra("extInfo");
			ptype = intent.getStringExtra("ptype");

		}
		// getAccount is called twice; uid and ugid stay empty when no account is signed in.
		if (FZGSDK.getAccount(this) != null) {
			uid = FZGSDK.getAccount(this).getAg_id();
			ugid = FZExtendSDKConfig.getGAMEID(this);
		}

		super.onCreate(savedInstanceState);

		// WeChat Pay needs a registered API object and a receiver for its result; when either step
		// throws, wxApi stays null and doWxPay reports fzg_string_wx_config_fail.
		if ("wxpay".equals(ptype)) {
			if (FZGSDK.getSdkConfig(this) != null) {
				String appid = FZGSDK.getWxAppid();
				if (!StringUtils.isNull(appid)) {
					FZGSDK.setWxAppid(appid);
					try {
						wxApi = WXAPIFactory.createWXAPI(this, "" + appid);
						wxApi.registerApp(appid);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// The action includes the package name, so whatever sends the WeChat result must
				// build exactly the same string for mHandleWxPayReceiver to accept it.
				wxPayAction = getPackageName() + ".action"
						+ ".ACTION_WXPAY";	
				try {
					IntentFilter mIntentFilter = new IntentFilter(wxPayAction);
					mIntentFilter.setPriority(Integer.MAX_VALUE);
					LocalBroadcastManager.getInstance(this).registerReceiver(mHandleWxPayReceiver, mIntentFilter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// A missing orderId, or a payment already running in another instance, closes this screen
		// with no callback.
		if (orderId != null && !isPaying) {
			isPaying = true;
			onPrepareData();
		} else {
			finish();
		}
	}

	
	@Override
	protected void init() {
		super.init();

		fzg_btn_ok = (Button) rootView.findViewById(ResourceUtil.getId(mctx,
				"fzg_btn_ok"));
		fzg_txt_pay_result = (TextView)rootView.findViewById(ResourceUtil.getId(mctx, "fzg_txt_pay_result"));
		fzg_img_pay_result = (ImageView)rootView.findViewById(ResourceUtil.getId(mctx, "fzg_img_pay_result"));
		fzg_txt_pay_money_title = (TextView)rootView.findViewById(ResourceUtil.getId(mctx, "fzg_txt_pay_money_title"));
		fzg_txt_order_money = (TextView)rootView.findViewById(ResourceUtil.getId(mctx, "fzg_txt_order_money"));
		fzg_txt_order_money_tip = (TextView)rootView.findViewById(ResourceUtil.getId(mctx, "fzg_txt_order_money_tip"));
		if (fzg_btn_ok != null) {
			// OK finishes the flow through MSG_PAY_OK, in the same way as back.
			fzg_btn_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					sendMessage(MSG_PAY_OK);

				}
			});
		}

		titleOptions = new DisplayImageOptions.Builder()
				.showStubImage(
						ResourceUtil.getDrawableId(mctx, "fzg_icon_logo"))
				.showImageForEmptyUri(
						ResourceUtil.getDrawableId(mctx, "fzg_icon_logo"))
				.showImageOnFail(
						ResourceUtil.getDrawableId(mctx, "fzg_icon_logo"))
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc()
				.resetViewBeforeLoading().build();

		fzg_img_pay_title = (ImageView) rootView
				.findViewById(ResourceUtil.getId(mctx, "fzg_img_pay_title"));
		TextView fzg_txt_pay_title = (TextView) rootView
				.findViewById(ResourceUtil.getId(mctx, "fzg_txt_pay_title"));
		fzg_txt_pay_title.setText(ResourceUtil.getStringId(mctx,
				"fzg_string_pay_title"));
		
		

	}

	@Override
	public void onPrepareData() {
		// processingFlag comes from the base class and stops a second create-order request while
		// one is in flight.
		if (!processingFlag) {
			processingFlag = true;
			String orederUrl = RequestConstant.getCreateOrderUrl();
			sendMessage(0);

			// The game order is serialized into a string and sent as the value of gdata inside the
			// outer JSON; sysTime is in seconds, e.g. 1700000000123 ms becomes "1700000000".
			String gdata = "";
			try {
				JSONObject obj = new JSONObject();
				obj.put("gorderNo", orderId);
				obj.put("gorderPid", pId);
				obj.put("gorderName", pName);
				obj.put("gorderAmt", money);
				obj.put("gorderExt", extInfo);
				obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
				gdata = obj.toString();

			} catch (Exception e) {
			}

			String pStr = "";
			try {
				JSONObject obj = new JSONObject();
				obj.put("token", SDKConfig.TOKEN);
				obj.put("pay_type", ptype);
				obj.put("gdata", gdata);
				pStr = obj.toString();
			} catch (Exception e) {
			}
			doAsync(new PostRequest(orederUrl, pStr) {
				@Override
				protected void onSuccess(Map data) {
					sendMessage(3);
					String dataStr = (String) data.get("data");
					// Success needs a non-empty order_info; order_data is kept as it is and later
					// handed to the callback.
					if (!StringUtils.isNull(dataStr)
							&& !StringUtils.isNull(JsonUtils.getValue(dataStr,
									"order_info"))) {
						orderInfo = JsonUtils.getValue(dataStr, "order_info");
						orderData = JsonUtils.getValue(dataStr, "order_data");
						LogDebugger.info("doPay", "orderInfo " + orderInfo);
						LogDebugger.info("doPay", "orderData " + orderData);
						sendMessage(MSG_GET_MSG_S);
					} else {
						sendMessage(MSG_GET_MSG_F);
					}
				}

				@Override
				protected void onFailure(Map data) {
					sendMessage(3);

					// A server msg becomes resultMsg, which MSG_GET_MSG_F then keeps instead of
					// the generic network text.
					if (data != null && !StringUtils.isNull((String) data.get("msg"))) {
						resultMsg = (String) data.get("msg");
					} else {
						resultMsg = getString(getStringId("fzg_string_networkerrorinfo"));
					}
					sendMessage(MSG_GET_MSG_F);
				}
			});
		}
	}

	public static void setPayCallback(PayCallback callback) {
		mPayCallback = callback;
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		// A null Intent is ignored, so the screen keeps its current state and isPaying stays set.
		if (data == null) {
			return;
		}

		String respCode = data.getExtras().getString("respCode");
		String respMsg = data.getExtras().getString("respMsg");
		String errorCode = data.getExtras().getString("errorCode");
		// Codes map as 00 success, 02 cancelled, 01 failed and 03 unknown; 01 and 03 append the
		// error code and reason. Any other code leaves the message empty and is still treated as a
		// failure.
		if (!StringUtils.isNull(respCode)) {

			StringBuilder sBuilder = new StringBuilder();
			if (respCode.equals("00")) {
				sBuilder.append("交易状态:成功");
			}
			if (respCode.equals("02")) {
				sBuilder.append("交易状态:取消");
			}
			if (respCode.equals("01")) {
				sBuilder.append("交易状态:失败\n");
				sBuilder.append("错误码:" + errorCode);
				sBuilder.append("原因:" + respMsg);
			}
			if (respCode.equals("03")) {
				sBuilder.append("交易状态:未知\n");
				sBuilder.append("错误码:" + errorCode);
				sBuilder.append("原因:" + respMsg);
			}
			resultMsg = sBuilder.toString();
			if (respCode.equals("00")) {
				resultCode = 0;
				sendMessage(MSG_PAY_SUCCESS);
			} else {
				resultCode = -1;
				sendMessage(MSG_PAY_FAIL);
			}
			showToast(sBuilder.toString());
			isPaying = false;

		}

	}

	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
	}

	/**
	 * wxApi is null unless onCreate registered it, i.e. ptype was wxpay and an appid was found.
	 */
	void doWxPay() {
		if (wxApi == null) {
			resultCode = -1;
			resultMsg = getString(ResourceUtil
					.getStringId(this, "fzg_string_wx_config_fail"));
			sendMessage(MSG_PAY_FAIL);
			return;
		}

		// sendReq only hands the request to WeChat; the payment outcome arrives later in
		// mHandleWxPayReceiver, not in this thread.
		new Thread() {
			public void run() {

				try {

					// Every field is read from the server's order_info JSON by key.
					String appid = JsonUtils.getValue(orderInfo, "appid");
					PayReq req = new PayReq();
					req.appId = appid;
					req.partnerId = JsonUtils.getValue(orderInfo, "partnerid");
					// 存放预付单信息
					req.prepayId = JsonUtils.getValue(orderInfo, "prepayid");
					req.nonceStr = JsonUtils.getValue(orderInfo, "noncestr");
					req.timeStamp = JsonUtils.getValue(orderInfo, "timestamp");
					req.packageValue = JsonUtils.getValue(orderInfo, "package");
					req.sign = JsonUtils.getValue(orderInfo, "sign");
					wxApi.sendReq(req);

				} catch (Exception e) {
					e.printStackTrace();
					resultCode = -1;
					resultMsg = getString(ResourceUtil.getStringId(
							FZGPayResultActivity.this, "fzg_string_timeout"));
					sendMessage(MSG_PAY_FAIL);

				}
				// Cleared once the request is sent, before WeChat reports back.
				isPaying = false;
			}

		}.start();

	}

	private void doAliPay() {
		// PayTask.pay blocks until Alipay returns, so it runs off the main thread and posts its
		// result as a message.
		new Thread() {
			public void run() {

				try {
					// 创建支付宝对象
					PayTask alipay = new PayTask(FZGPayResultActivity.this);
					// 从服务器获取到的订单信息
					String result = alipay.pay(orderInfo, true);
					LogDebugger.info("doPay", "result " + result);
					if (StringUtils.isNull(result)) {
						// No answer from Alipay: the payment failed, and is not started again.
						isPaying = false;
						sendMessage(MSG_GET_MSG_F);
						return;

					} else {
						// 先截取成功状态码
						String resultStatus = "";
						String memo = "";
						String res = "";
						// Each field is the text between "key={" and the next "}", e.g.
						// "resultStatus={9000};memo={ok}" gives resultStatus 9000 and memo ok. A
						// key that is missing leaves its field empty.
						int start = result.indexOf("resultStatus={");
						int end = result.indexOf("}", start);
						// The start > -1 check matters: when the key is absent, the search for "}"
						// runs from index 0 and could otherwise pass.
						if (start > -1 && (end > start)) {
							resultStatus = result.substring(
									start + "resultStatus={".length(), end);
						}
						start = result.indexOf("memo={");
						end = result.indexOf("}", start);
						if (start > -1 && (end > start)) {
							memo = result.substring(start + "memo={".length(),
									end);
						}
						start = result.indexOf("result={");
						end = result.indexOf("}", start);
						if (start > -1 && (end > start)) {
							res = result.substring(start + "result={".length(),
									end);
						}
						LogDebugger.info("doPay", "resultStatus " + resultStatus
								+ " memo " + memo + " res " + res);
						// Only 9000 counts as paid; Alipay's memo becomes resultMsg either way.
						if ("9000".equals(resultStatus)) {
							resultCode = 0;
							resultMsg = memo;
							sendMessage(MSG_PAY_SUCCESS);

						} else {
							resultCode = -1;
							resultMsg = memo;
							sendMessage(MSG_PAY_FAIL);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					resultCode = -1;
					resultMsg = getString(ResourceUtil.getStringId(
							FZGPayResultActivity.this, "fzg_string_timeout"));
					sendMessage(MSG_PAY_FAIL);

				}
				isPaying = false;
			}

		}.start();

	}

	private final BroadcastReceiver mHandleWxPayReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (!StringUtils.isNull(wxPayAction) && wxPayAction.equals(action)) {
				String errCode = intent.getStringExtra("errCode");
				String errStr = intent.getStringExtra("errStr");
				// WeChat reports errCode "0" for success; on failure errStr replaces resultMsg
				// only when it is not empty.
				if ("0".equals(errCode)) {
					resultCode = 0;
					resultMsg = "";
					sendMessage(MSG_PAY_SUCCESS);
				} else {
					resultCode = -1;
					if(!StringUtils.isNull(errStr))
						resultMsg = errStr;
					sendMessage(MSG_PAY_FAIL);
				}
			}

		}
	};
	
	public void onDestroy() {
		super.onDestroy();
		// Resets the static guard so that a later launch can start a new payment even if this one
		// never reported back.
		isPaying = false;
		try {
			// Wrapped in try because the receiver is registered only on the wxpay path.
			if (mHandleWxPayReceiver != null)
				LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleWxPayReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
