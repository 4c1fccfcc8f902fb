/*
 * Shows a payment dialog for one order. When it is attached to a window, checkState reads the
 * account and SDK config and picks the first screen: a phone-binding web page, a real-name
 * certification form, or the payment-method picker. onHandleMessage inflates each screen and
 * passes it to goContentView, which records it on a back stack and calls init to wire whichever
 * widgets that layout has. On the picker, taps set selectPayModel and the pay button either hands
 * off to an FZGSDK native pay call or to doWebPay, which creates the order on the server and opens
 * a web pay activity. The static hasShowDialog flag gates both show() and message handling;
 * doClose clears it and reports a cancel result through the PayCallback.
 */
package com.fz.gamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.activity.FZGPayWebActivity;
import com.fz.gamesdk.activity.FZGWebActivity;
import com.fz.gamesdk.base.BaseDialog;
import com.fz.gamesdk.config.SDKConfig;
import com.fz.gamesdk.extend.callback.PayCallback;
import com.fz.gamesdk.extend.network.PostRequest;
import com.fz.gamesdk.extend.network.RequestExecutor;
import com.fz.gamesdk.extend.util.JsonUtils;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ObjectMapper;
import com.fz.gamesdk.extend.util.ResourceUtil;
import com.fz.gamesdk.extend.util.SPUtil;
import com.fz.gamesdk.extend.util.StringUtils;
import com.fz.gamesdk.model.AccountModel;
import com.fz.gamesdk.model.PayConfigModel;
import com.fz.gamesdk.model.SdkConfigModel;
import com.fz.gamesdk.network.RequestConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class PayDialog extends BaseDialog implements View.OnClickListener {

	private static final String TAG = "PayDialog ";

	/**
	 * Static, so it is shared by every instance. The first show() sets it to true, and only
	 * doClose sets it back to false; a plain dismiss() leaves it unchanged. While it is true,
	 * show() on any instance dismisses that instance instead of showing it, and while it is false
	 * onHandleMessage drops every message.
	 */
	public static boolean hasShowDialog = false;

	private Activity act;

	private LinearLayout fzg_plate_pay;

	private TextView fzg_txt_pay_title;

	private FrameLayout fzg_plate_pay_left;
	private FrameLayout fzg_plate_pay_right;

	/**
	 * The order fields below are passed unchanged to the FZGSDK pay calls and into the
	 * create-order request body in doWebPay.
	 */
	private String orderId = "";
	private String pId = "";
	private String pName = "";
	private String money = "";
	private String extInfo = "";
	private PayCallback mPayCallback;
	/**
	 * Set equal to money in onAttachedToWindow. On the picker, init shows a struck-through
	 * original price only when this value is non-empty and differs from money.
	 */
	String discount_price = "";

	private TextView fzg_txt_order_money;
	private TextView fzg_txt_order_money_discount;
	private TextView fzg_txt_order_money_tip;
	FrameLayout fzg_plate_pay_item1;
	ImageView fzg_img_pay_item1;
	ImageView fzg_img_pay_check1;
	FrameLayout fzg_plate_pay_item2;
	ImageView fzg_img_pay_item2;
	ImageView fzg_img_pay_check2;

	FrameLayout fzg_plate_go_pay;
	TextView fzg_txt_pay_submit;
	private TextView fzg_txt_order_name;

	DisplayImageOptions imgOptions;

	/**
	 * Starts as the first config when the picker is built, and is replaced by the tag of whichever
	 * item is tapped. While it is null, the pay button does nothing.
	 */
	PayConfigModel selectPayModel;

	DisplayImageOptions titleOptions;

	final int MESSAGE_DISMISS = 2002;// 销毁
	final int MESSAGE_LOAD_URL = 2003;// 开启某个地址
	final int MSG_GETDISCOUNT_F = 2005;
	final int MSG_GO_BIND = 2008;
	final int MSG_GO_CERT = 2006;
	final int MSG_GO_PAY = 2007;

	final int MSG_UPDATE_PAY_UI = 2010;

	/**
	 * Only stores the order data and callback and sets the owner activity. No views exist until
	 * onCreate runs and the window is attached.
	 */
	public PayDialog(Activity act, int themeResId, String orderId, String pId,
			String pName, String money, String extInfo, PayCallback callback) {
		super(act, themeResId);
		this.act = act;
		this.orderId = orderId;
		this.pId = pId;
		this.pName = pName;
		this.money = money;
		this.extInfo = extInfo;
		setOwnerActivity(act);
		mPayCallback = callback;
	}

	@Override
	protected void onHandleMessage(Message m) {
		// Messages that arrive after doClose has cleared the flag are ignored, so a late network
		// callback cannot switch screens on a dialog that is closing.
		if (!hasShowDialog)
			return;
		switch (m.what) {
		// Sent when the web page asks to close its window; the dialog is dismissed without going
		// through doClose.
		case MESSAGE_DISMISS:
			sendMessage(1);
			dismiss();
			break;
		case MSG_UPDATE_PAY_UI:
			updateUI();
			break;
		// The error text in m.obj becomes the message reported to the callback by doClose.
		case MSG_GETDISCOUNT_F:
			String err = (String) m.obj;
			doClose(err);
			break;
		// The certification screen is passed with needBack false, so it is never put on the back
		// stack. The bind and picker screens are pushed.
		case MSG_GO_CERT:
			View certLayout = factory.inflate(ResourceUtil.getLayoutId(act,
					"fzg_pay_cert_layout"), null);
			goContentView(certLayout, false, VIEW_TAG_PAY_CERT);
			break;
		case MSG_GO_BIND:
			View bingLayout = factory.inflate(ResourceUtil.getLayoutId(act,
					"fzg_pay_web_layout"), null);
			goContentView(bingLayout, true, VIEW_TAG_PAY_WEB);
			break;
		case MSG_GO_PAY:
			View view = factory.inflate(ResourceUtil.getLayoutId(act,
					"fzg_pay_layout"), null);
			goContentView(view, true, VIEW_TAG_PAY_FIRST);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sizes the window before any content view is set; goContentView sizes it again for each
		// screen.
		initWH(act);

		setCanceledOnTouchOutside(false);

		// A fresh back stack is created every time the dialog is created, so screens from an
		// earlier creation cannot be popped back to.
		backLayouts = new ArrayList<View>();
		backLayouts.clear();
		backViewTags = new ArrayList<String>();
		backViewTags.clear();

		// Placeholder, empty-URI and failure images all use the pay icon. setImg uses these
		// options when a config type has no built-in icon.
		imgOptions = new DisplayImageOptions.Builder()
				.showStubImage(
						ResourceUtil.getDrawableId(act, "fzg_icon_pay"))
				.showImageForEmptyUri(
						ResourceUtil.getDrawableId(act, "fzg_icon_pay"))
				.showImageOnFail(
						ResourceUtil.getDrawableId(act, "fzg_icon_pay"))
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc()
				.resetViewBeforeLoading().build();

		titleOptions = new DisplayImageOptions.Builder()
				.showStubImage(
						ResourceUtil.getDrawableId(act, "fzg_icon_logo"))
				.showImageForEmptyUri(
						ResourceUtil.getDrawableId(act, "fzg_icon_logo"))
				.showImageOnFail(
						ResourceUtil.getDrawableId(act, "fzg_icon_logo"))
				.cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheOnDisc()
				.resetViewBeforeLoading().build();

		// The payment methods come from the JSON string stored under "payconfig" in the Android
		// global config. If there is no SDK config, payConfigs keeps the empty list from its field
		// initializer.
		SdkConfigModel config = FZGSDK.getSdkConfig(act);

		if (config != null) {
			String payconfig = JsonUtils.getValue(
					config.getAndroid_global_conf(), "payconfig");
			payConfigs = (ArrayList<PayConfigModel>) ObjectMapper.bindModelList(
					payconfig, PayConfigModel.class);
		}
	}

	@Override
	public void show() {
		LogDebugger.println(TAG + " hasShowDialog=" + hasShowDialog);
		if (!hasShowDialog) {
			hasShowDialog = true;
			super.show();
		} else
			this.dismiss();
	}

	LinearLayout fzg_plate_input_cert;
	EditText fzg_edit_cert_name;

	ImageView fzg_img_cert_name_del;
	EditText fzg_edit_cert_code;

	ImageView fzg_img_cert_code_del;
	Button fzg_btn_cert_submit;
	Button fzg_btn_cert_cancel;

	private ScrollView fzg_scroll_plate;

	/**
	 * Called by goContentView for every screen. Each layout holds only some of the ids looked up
	 * here, so each widget is configured only if it was found, and the same method serves the
	 * picker, bind and certification layouts.
	 */
	private void init(View view) {
		fzg_txt_pay_title = (TextView) view
				.findViewById(getRId("fzg_txt_pay_title"));
		fzg_plate_pay_left = (FrameLayout) view
				.findViewById(getRId("fzg_plate_pay_left"));
		fzg_plate_pay_right = (FrameLayout) view
				.findViewById(getRId("fzg_plate_pay_right"));
		if (fzg_plate_pay_left != null)
			fzg_plate_pay_left.setOnClickListener(this);
		if (fzg_plate_pay_right != null)
			fzg_plate_pay_right.setOnClickListener(this);

		// currentViewTag has already been set by goContentView, so these branches see the screen
		// being built, not the previous one.
		if (VIEW_TAG_PAY_FIRST.equals(currentViewTag)) {
			if (fzg_plate_pay_left != null)
				fzg_plate_pay_left.setVisibility(View.INVISIBLE);
			if (fzg_plate_pay_right != null)
				fzg_plate_pay_right.setVisibility(View.VISIBLE);
			if (fzg_txt_pay_title != null)
				fzg_txt_pay_title.setText(getStringId("fzg_string_pay_title"));
		} else if (VIEW_TAG_PAY_WEB.equals(currentViewTag)) {
			if (fzg_txt_pay_title != null)
				fzg_txt_pay_title.setText(getStringId("fzg_str_bind_phone"));
			if (fzg_plate_pay_left != null)
				fzg_plate_pay_left.setVisibility(View.VISIBLE);
			if (fzg_plate_pay_right != null)
				fzg_plate_pay_right.setVisibility(View.VISIBLE);
		} else if (VIEW_TAG_PAY_CERT.equals(currentViewTag)) {
			if (fzg_plate_pay_left != null)
				fzg_plate_pay_left.setVisibility(View.INVISIBLE);
			if (fzg_plate_pay_right != null)
				fzg_plate_pay_right.setVisibility(View.VISIBLE);
			if (fzg_txt_pay_title != null)
				fzg_txt_pay_title.setText(getStringId("fzg_str_cert_title"));
		}

		fzg_txt_order_money = (TextView) view
				.findViewById(getRId("fzg_txt_order_money"));

		fzg_txt_order_money_discount = (TextView) view
				.findViewById(getRId("fzg_txt_order_money_discount"));

		fzg_txt_order_money_tip = (TextView) view
				.findViewById(getRId("fzg_txt_order_money_tip"));

		// Draws the original price with a strike-through line when a discounted price is shown
		// above it.
		if (fzg_txt_order_money_discount != null) {
			// 设置中划线
			fzg_txt_order_money_discount.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG);
		}

		fzg_plate_go_pay = (FrameLayout) view
				.findViewById(getRId("fzg_plate_go_pay"));
		fzg_txt_pay_submit = (TextView) view
				.findViewById(getRId("fzg_txt_pay_submit"));
		fzg_txt_order_name = (TextView) view
				.findViewById(getRId("fzg_txt_order_name"));

		fzg_plate_pay = (LinearLayout) view
				.findViewById(getRId("fzg_plate_pay"));

		// A single fzg_pay_item row provides two slots, so at most the first two configs are
		// shown. Example: with configs [wxpay, alipay], slot 1 gets fzg_icon_pay1, slot 2 gets
		// fzg_icon_pay2, and wxpay is preselected. With one config the second slot is hidden. With
		// none, the first slot is left without a tag or listener.
		if (payConfigs != null && fzg_plate_pay != null) {
			fzg_plate_pay.removeAllViews();
			int size = 0;
			View itemView = factory.inflate(getLayoutId("fzg_pay_item"), null,
					false);
			fzg_plate_pay_item1 = (FrameLayout) itemView
					.findViewById(getRId("fzg_plate_pay_item1"));
			fzg_img_pay_item1 = (ImageView) itemView
					.findViewById(getRId("fzg_img_pay_item1"));
			fzg_img_pay_check1 = (ImageView) itemView
					.findViewById(getRId("fzg_img_pay_check1"));

			fzg_plate_pay_item2 = (FrameLayout) itemView
					.findViewById(getRId("fzg_plate_pay_item2"));
			fzg_img_pay_item2 = (ImageView) itemView
					.findViewById(getRId("fzg_img_pay_item2"));
			fzg_img_pay_check2 = (ImageView) itemView
					.findViewById(getRId("fzg_img_pay_check2"));

			size = payConfigs.size();
			if(size<2)fzg_plate_pay_item2.setVisibility(View.INVISIBLE);

			if (size > 0) {
				PayConfigModel obj = payConfigs.get(0);
				selectPayModel = obj;
				if ("wxpay".equals(obj.getType())) {
					fzg_img_pay_item1
							.setImageResource(getDrawableId("fzg_icon_pay1"));
				} else if ("alipay".equals(obj.getType())) {
					fzg_img_pay_item1
							.setImageResource(getDrawableId("fzg_icon_pay2"));
				}
				fzg_plate_pay_item1.setTag(obj);
				fzg_plate_pay_item1.setOnClickListener(this);
			}
			if (size >1) {
				
				PayConfigModel obj = payConfigs.get(1);
				if ("wxpay".equals(obj.getType())) {
					fzg_img_pay_item2
					.setImageResource(getDrawableId("fzg_icon_pay1"));
				} else if ("alipay".equals(obj.getType())) {
					fzg_img_pay_item2
					.setImageResource(getDrawableId("fzg_icon_pay2"));
				}
				fzg_plate_pay_item2.setTag(obj);
				fzg_plate_pay_item2.setOnClickListener(this);
			}
			fzg_plate_pay.addView(itemView);
		}

		// If the string lookup or the format call throws, the raw money text is shown instead.
		if (fzg_txt_order_money != null) {
			String mStr = money;
			try {
				mStr = act.getString(getStringId("fzg_string_money"));
				mStr = String.format(mStr, "" + money);
			} catch (Exception e) {
			}
			fzg_txt_order_money.setText(mStr);
		}
		if (fzg_txt_pay_submit != null) {
			String mStr = money;
			try {
				mStr = act.getString(getStringId("fzg_str_pay_submit"));
				mStr = String.format(mStr, "" + money);
			} catch (Exception e) {
			}
			// The submit label is parsed as HTML, so markup in the resource string is rendered
			// rather than shown literally.
			fzg_txt_pay_submit.setText(Html.fromHtml(mStr));
		}
		if (fzg_plate_go_pay != null) {
			fzg_plate_go_pay.setOnClickListener(this);
		}

		if (fzg_txt_order_name != null) {
			String format = act.getString(getStringId("fzg_str_pay_select"));
			String name = String.format(format, "" + pName);
			fzg_txt_order_name.setText(Html.fromHtml(name));
		}

		fzg_edit_cert_name = (EditText) view
				.findViewById(getRId("fzg_edit_cert_name"));
		fzg_img_cert_name_del = (ImageView) view
				.findViewById(getRId("fzg_img_cert_name_del"));
		fzg_edit_cert_code = (EditText) view
				.findViewById(getRId("fzg_edit_cert_code"));
		fzg_img_cert_code_del = (ImageView) view
				.findViewById(getRId("fzg_img_cert_code_del"));
		fzg_btn_cert_submit = (Button) view
				.findViewById(getRId("fzg_btn_cert_submit"));
		if (fzg_btn_cert_submit != null) {
			fzg_btn_cert_submit.setOnClickListener(this);
		}
		fzg_btn_cert_cancel = (Button) view
				.findViewById(getRId("fzg_btn_cert_cancel"));
		if (fzg_btn_cert_cancel != null) {
			fzg_btn_cert_cancel.setOnClickListener(this);
		}

		// Each of the two watchers shows its clear icon while its field holds text and hides it
		// (GONE) when the field is emptied.
		if (fzg_edit_cert_name != null) {
			fzg_edit_cert_name.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					String pw = arg0.toString();
					if (fzg_img_cert_name_del != null)
						if (pw != null && pw.length() > 0) {
							fzg_img_cert_name_del.setVisibility(View.VISIBLE);
						} else {
							fzg_img_cert_name_del.setVisibility(View.GONE);
						}
				}
			});
		}
		if (fzg_edit_cert_code != null) {
			fzg_edit_cert_code.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					String pw = arg0.toString();
					if (fzg_img_cert_code_del != null)
						if (pw != null && pw.length() > 0) {
							fzg_img_cert_code_del.setVisibility(View.VISIBLE);
						} else {
							fzg_img_cert_code_del.setVisibility(View.GONE);
						}
				}
			});
		}

		if (fzg_img_cert_name_del != null) {
			fzg_img_cert_name_del.setOnClickListener(this);
		}
		if (fzg_img_cert_code_del != null) {
			fzg_img_cert_code_del.setOnClickListener(this);
		}

		// Only the bind layout contains this WebView; for the other screens this lookup returns
		// null and the whole block is skipped.
		mWebView = (WebView) view.findViewById(getRId("fzg_web_show_url"));
		fzg_scroll_plate = (ScrollView) view
				.findViewById(getRId("fzg_scroll_plate"));

		if (mWebView != null) {
			WebSettings webSetting = mWebView.getSettings();
			webSetting.setSavePassword(false);
			webSetting.setSaveFormData(false);
			webSetting.setSupportZoom(false);
			webSetting.setJavaScriptEnabled(true);
			webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
			webSetting.setLoadWithOverviewMode(true);
			webSetting.setUseWideViewPort(true); // 适应屏幕

			float f = act.getResources().getDimensionPixelSize(
					ResourceUtil.getDimenId(act, "fzg_edit_text_size"));

			webSetting.setDefaultFontSize((int) f);
			webSetting.setTextSize(WebSettings.TextSize.NORMAL);
			// Exposes this dialog's @JavascriptInterface methods (openWeb, isBindGuest and
			// setAuthKid) to page scripts as the object fzgamejs.
			mWebView.addJavascriptInterface(this, "fzgamejs");
			String userAgent = webSetting.getUserAgentString();
			// Appends an SDK marker to the WebView's default user agent string.
			webSetting.setUserAgentString(userAgent + "; fzgamesdk/1.5.2;");
			mMyWebViewClient = new MyWebViewClient();
			mWebView.setWebViewClient(mMyWebViewClient);
			mMyWebChromeClient = new MyWebChromeClient();
			mWebView.setWebChromeClient(mMyWebChromeClient);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			mWebView.setScrollbarFadingEnabled(false);

			// Loads the binding URL with the token added by SDKConfig.addToken2Url. The "" +
			// concatenation turns a null URL into the text "null".
			SdkConfigModel mSdkConfigModel = FZGSDK.getSdkConfig(act);
			String url = SDKConfig
					.addToken2Url(mSdkConfigModel.getSbind_url() + "");
			mWebView.loadUrl(url);
		}

		// Example: with money "6" and discount_price "6", only the plain price is shown. With
		// discount_price "5", the main line shows 5 and the struck-through line shows 6.
		if (VIEW_TAG_PAY_FIRST.equals(currentViewTag)) {
			if (StringUtils.isNull(discount_price)
					|| money.equals(discount_price)) {
				if (fzg_txt_order_money != null) {
					String mStr = money;
					try {
						mStr = act.getString(getStringId("fzg_string_money"));
						mStr = String.format(mStr, "" + money);
					} catch (Exception e) {
					}
					fzg_txt_order_money.setText(mStr);
					fzg_txt_order_money_discount
							.setVisibility(View.GONE);
				}
			} else {
				if (fzg_txt_order_money != null) {
					String mStr = "";
					try {
						mStr = act.getString(getStringId("fzg_string_money"));
						mStr = String.format(mStr, "" + discount_price);
					} catch (Exception e) {
					}
					fzg_txt_order_money.setText(mStr);

					try {
						mStr = act.getString(getStringId("fzg_string_money_discount"));
						mStr = String.format(mStr, money + "");
					} catch (Exception e) {
					}
					fzg_txt_order_money_discount.setText(mStr);
					fzg_txt_order_money_discount.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * Marks as selected whichever slot's tag has the same type as selectPayModel, comparing by
	 * type rather than by object. Example: after tapping an alipay slot, that slot gets the _c
	 * background and check icon and the other slot reverts to the normal ones.
	 */
	void updateUI() {
		if (selectPayModel != null && fzg_plate_pay_item1 != null) {
			PayConfigModel obj = ((PayConfigModel) fzg_plate_pay_item1.getTag());
			if (obj != null
					&& selectPayModel.getType().equals(obj.getType())) {
				fzg_plate_pay_item1
						.setBackgroundResource(getDrawableId("fzg_btn_bg_black2_c"));
				fzg_img_pay_check1
						.setImageResource(getDrawableId("fzg_icon_check_c"));
			} else {
				fzg_plate_pay_item1
						.setBackgroundResource(getDrawableId("fzg_btn_bg_black2"));
				fzg_img_pay_check1
						.setImageResource(getDrawableId("fzg_icon_check_n"));
			}

			obj = ((PayConfigModel) fzg_plate_pay_item2.getTag());
			if (obj != null
					&& selectPayModel.getType().equals(obj.getType())) {
				fzg_plate_pay_item2
						.setBackgroundResource(getDrawableId("fzg_btn_bg_black2_c"));
				fzg_img_pay_check2
						.setImageResource(getDrawableId("fzg_icon_check_c"));
			} else {
				fzg_plate_pay_item2
						.setBackgroundResource(getDrawableId("fzg_btn_bg_black2"));
				fzg_img_pay_check2
						.setImageResource(getDrawableId("fzg_icon_check_n"));
			}

		}
	}

	/**
	 * Picks a built-in icon for the known types; for any other type it loads obj.getIcon() through
	 * ImageLoader. Tapping the icon pays at once with that method: the three native types call
	 * FZGSDK and dismiss, and any other type goes to doWebPay.
	 */
	void setImg(final ImageView imgv, final PayConfigModel obj) {
		if ("alipay".equals(obj.getType())) {
			imgv.setImageResource(getDrawableId("fzg_icon_pay1"));
		} else if ("wxpay".equals(obj.getType())) {
			imgv.setImageResource(getDrawableId("fzg_icon_pay2"));
		} else if ("union".equals(obj.getType())) {
			imgv.setImageResource(getDrawableId("fzg_icon_pay3"));
		} else if ("weixin_wap".equals(obj.getType())) {
			imgv.setImageResource(getDrawableId("fzg_icon_pay2"));
		} else
			ImageLoader.getInstance().displayImage(obj.getIcon(), imgv,
					imgOptions);
		imgv.setTag(obj);
		imgv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PayConfigModel obj = (PayConfigModel) v.getTag();
				if ("alipay".equals(obj.getType())) {
					FZGSDK.fzg_payByAli(act, orderId, pId, pName, money,
							extInfo, mPayCallback);
					dismiss();
				} else if ("wxpay".equals(obj.getType())) {
					FZGSDK.fzg_payByWX(act, orderId, pId, pName, money,
							extInfo, mPayCallback);
					dismiss();
				} else if ("union".equals(obj.getType())) {
					FZGSDK.fzg_payByUN(act, orderId, pId, pName, money,
							extInfo, mPayCallback);
					dismiss();
				} else
					doWebPay(obj);
			}
		});
	}

	/**
	 * Runs once the window exists, so the screen that checkState chooses can be set as the content
	 * view.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		discount_price = money;
		checkState();
	}

	/**
	 * Example: an account with acc_type "1" while guest_pay_allow is not "1" gets a toast and the
	 * bind screen. Otherwise, if auth_real.auth_real_pay is "1" and is_auth is not "1", the
	 * certification screen is shown; in every other case the picker is shown. When there is no
	 * account, no screen is posted.
	 */
	void checkState() {
		SdkConfigModel mSdkConfigModel = FZGSDK.getSdkConfig(getContext());
		AccountModel mAccount = FZGSDK.getAccount(getContext());
		if (mAccount != null) {
			if ("1".equals(mAccount.getAcc_type())
					&& mSdkConfigModel != null
					&& !"1".equals(mSdkConfigModel.getGuest_pay_allow())) {
				showToast(act, getStringId("fzg_str_pls_bind"));
				sendMessage(MSG_GO_BIND);
			} else {
				String auth_real_pay = "";
				if (mSdkConfigModel != null) {
					// Two nested lookups: the auth_real object is read from the global config
					// JSON, then auth_real_pay is read from inside that object.
					auth_real_pay = JsonUtils.getValue(JsonUtils.getValue(
							mSdkConfigModel.getAndroid_global_conf(),
							"auth_real"), "auth_real_pay");
				}
				if (!"1".equals(mAccount.getIs_auth())
						&& "1".equals(auth_real_pay)) {
					sendMessage(MSG_GO_CERT);
				} else {
					sendMessage(MSG_GO_PAY);
				}
			}
		}
	}

	private static final String VIEW_TAG_PAY_FIRST = "VIEW_TAG_PAY_FIRST";
	private static final String VIEW_TAG_PAY_WEB = "VIEW_TAG_PAY_WEB";
	private static final String VIEW_TAG_PAY_CERT = "VIEW_TAG_PAY_CERT";

	private String currentViewTag;

	/**
	 * Replaces the dialog content. The picker uses the wrap-content sizing of initWarpWH and the
	 * other screens use initWH. currentViewTag must be set before init, because init branches on
	 * it.
	 */
	public void goContentView(View view, boolean needBack, String view_tag) {
		super.setContentView(view);
		if (VIEW_TAG_PAY_FIRST.equals(view_tag)) {
			initWarpWH(act);
		} else
			initWH(act);
		// Only pushes when the caller asks for it. goBackView passes false, so returning to a
		// screen does not push it a second time.
		if (needBack && view != null && !StringUtils.isNull(view_tag)) {
			backLayouts.add(view);
			backViewTags.add(view_tag);
		}
		currentViewTag = view_tag;
		init(view);
		hideKeyboard(view);
	}

	private ArrayList<PayConfigModel> payConfigs = new ArrayList<PayConfigModel>(
			1);

	/**
	 * backLayouts and backViewTags are parallel lists: the view and the tag at the same index
	 * describe one screen, and both are always added or removed together.
	 */
	private ArrayList backLayouts = new ArrayList();

	private ArrayList backViewTags = new ArrayList();

	/**
	 * On the web screen, Back steps through the page history and then the back stack. On any other
	 * screen it closes the dialog through doClose, which reports a cancel result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (VIEW_TAG_PAY_WEB.equals(currentViewTag)) {
				doBackAction();
				return true;
			} else {
				doClose();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * Hides the soft keyboard using the new view's window token, so a keyboard opened on the
	 * previous screen does not stay up.
	 */
	protected void hideKeyboard(View view) {
		// 隐藏软键盘
		if (act != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (view != null)
				if (mInputMethodManager != null && mInputMethodManager.isActive())
					mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public void doClose() {
		doClose("");
	}

	/**
	 * The flag is cleared before the callback runs. An empty or null errMsg is replaced with a
	 * default cancel message, and the result code is always -1.
	 */
	public void doClose(String errMsg) {
		hasShowDialog = false;
		if (mPayCallback != null) {
			String s = errMsg;
			if (StringUtils.isNull(errMsg))
				s = "用户取消";
			mPayCallback.onPayFinish(act, -1, "" + s, "");
		}
		this.dismiss();
	}

	/**
	 * Pops the top entry if it is the current screen, then shows the entry below it. Example: with
	 * stack [PAY_FIRST, PAY_WEB] and PAY_WEB current, PAY_WEB is popped and PAY_FIRST is shown.
	 * With stack [PAY_WEB] only, the index drops to -1 and the dialog closes.
	 */
	public boolean goBackView() {
		if (backLayouts != null && backLayouts.size() > 0
				&& backViewTags != null && backViewTags.size() > 0) {
			int i = backLayouts.size() - 1;
			if (currentViewTag.equals(backViewTags.get(i))) {
				backViewTags.remove(i);
				backLayouts.remove(i);
				i--;
			}
			if (i < 0) {
				doClose();
			} else
				goContentView((View) backLayouts.get(i), false,
						(String) backViewTags.get(i));
			// Returns true even when the pop emptied the stack and the dialog was closed; false
			// means the stack was already empty.
			return true;
		} else {
			doClose();
		}
		return false;
	}

	/**
	 * These helpers resolve resource ids by name at run time. The "" + concatenation turns a null
	 * name into "null".
	 */
	protected int getRId(String idName) {
		return ResourceUtil.getId(act, "" + idName);
	}

	protected int getLayoutId(String idName) {
		return ResourceUtil.getLayoutId(act, "" + idName);
	}

	protected int getStringId(String idName) {
		return ResourceUtil.getStringId(act, "" + idName);
	}

	protected int getDrawableId(String idName) {
		return ResourceUtil.getDrawableId(act, "" + idName);
	}

	protected int getStyleId(String idName) {
		return ResourceUtil.getStyleId(act, "" + idName);
	}

	protected int getColorId(String idName) {
		return ResourceUtil.getColorId(act, "" + idName);
	}

	/**
	 * One listener serves every screen. Ids are resolved by name on each click and compared
	 * against the clicked view.
	 */
	@Override
	public void onClick(View v_) {

		// The selection is only stored here; the highlight is redrawn later, when onHandleMessage
		// receives MSG_UPDATE_PAY_UI.
		if (v_.getId() == getRId("fzg_plate_pay_item1")
				|| v_.getId() == getRId("fzg_plate_pay_item2")) {
			selectPayModel = ((PayConfigModel) v_.getTag());
			sendMessage(MSG_UPDATE_PAY_UI);
		} else if (v_.getId() == getRId("fzg_plate_go_pay")) {
			// The three native types dismiss the dialog without calling doClose, so neither the
			// callback nor hasShowDialog is touched here. Every other type is paid through the
			// server in doWebPay.
			if (selectPayModel != null) {
				if ("alipay".equals(selectPayModel.getType())) {
					FZGSDK.fzg_payByAli(act, orderId, pId, pName, money, extInfo,
							mPayCallback);
					dismiss();
				} else if ("wxpay".equals(selectPayModel.getType())) {
					FZGSDK.fzg_payByWX(act, orderId, pId, pName, money, extInfo,
							mPayCallback);
					dismiss();
				} else if ("union".equals(selectPayModel.getType())) {
					FZGSDK.fzg_payByUN(act, orderId, pId, pName, money, extInfo,
							mPayCallback);
					dismiss();
				} else
					doWebPay(selectPayModel);
			}
		} else if (v_.getId() == getRId("fzg_btn_manage")) {
			View bingLayout = factory.inflate(ResourceUtil.getLayoutId(act,
					"fzg_pay_web_layout"), null);
			goContentView(bingLayout, true, VIEW_TAG_PAY_WEB);
		} else if (v_.getId() == getRId("fzg_plate_pay_right")) {
			doClose();
		} else if (v_.getId() == getRId("fzg_plate_pay_left")) {
			doBackAction();
		} else if (v_.getId() == getRId("fzg_btn_cert_submit")) {
			doCertSubmit();
		} else if (v_.getId() == getRId("fzg_btn_cert_cancel")) {
			doClose();
		} else if (v_.getId() == getRId("fzg_img_cert_name_del")) {
			if (fzg_edit_cert_name != null)
				fzg_edit_cert_name.setText("");
		} else if (v_.getId() == getRId("fzg_img_cert_code_del")) {
			if (fzg_edit_cert_code != null)
				fzg_edit_cert_code.setText("");
		}
	}

	/**
	 * Goes back in the WebView history first, scrolling to the top before the step back. Only when
	 * there is no page history left does it pop the screen stack.
	 */
	public void doBackAction() {
		if (VIEW_TAG_PAY_WEB.equals(currentViewTag) && mWebView != null
				&& mWebView.canGoBack()) {
			mWebView.scrollTo(0, 0);
			mWebView.goBack();
		} else
			goBackView();
	}

	MyWebViewClient mMyWebViewClient;
	MyWebChromeClient mMyWebChromeClient;

	private WebView mWebView;

	/**
	 * Called from page script; opens the given URL in FZGWebActivity. Any exception from starting
	 * the activity is printed and otherwise ignored.
	 */
	@JavascriptInterface
	public void openWeb(String url) {
		try {
			Intent intent = new Intent(act, FZGWebActivity.class);
			intent.putExtra("url", "" + url);
			act.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When the page reports that binding succeeded, the account type is stored as "0" and
	 * checkState runs again, so the flow moves on to certification or the picker.
	 */
	@JavascriptInterface
	public void isBindGuest(boolean isbinded) {
		LogDebugger.println("isBindGuest " + isbinded);
		if (isbinded) {
			SPUtil.setSP(act, "KEY_USER_ACC_TYPE", "0");
			checkState();
		}
	}

	/**
	 * Both values are stored as strings, and a null argument becomes the text "null".
	 */
	@JavascriptInterface
	public void setAuthKid(String auth, String kid) {
		LogDebugger.println("setAuthKid auth " + auth + " kid " + kid);
		// 是否实名认证
		SPUtil.setSP(act, "KEY_USER_IS_AUTH", "" + auth);
		// 是否申请了监护模式
		SPUtil.setSP(act, "KEY_USER_IS_KID", "" + kid);
	}

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		/**
		 * A window.close() from the page ends up as MESSAGE_DISMISS.
		 */
		@Override
		public void onCloseWindow(WebView window) {
			sendMessage(MESSAGE_DISMISS);
		}

		/**
		 * Every path resolves the JsResult exactly once: OK confirms it, while the cancel button
		 * and backing out both cancel it. The page's confirm() call waits until one of these
		 * happens.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view
					.getContext());

			builder.setTitle(
					ResourceUtil.getStringId(act, "fzg_string_pls_confirm"))
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setNeutralButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.cancel();
								}
							});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			});

			builder.show();
			return true;
		}

		/**
		 * The message is shown as a toast and the result is cancelled at once, so the page's
		 * alert() returns without waiting for the user.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			if (message != null)
				showToast(act, message);
			result.cancel();
			return true;
		}
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogDebugger.info(TAG, "onPageStarted " + url);
			sendMessage(0);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			sendMessage(1);
			if (fzg_scroll_plate != null)
				fzg_scroll_plate.scrollTo(0, 0);
		}

		/**
		 * Replaces whatever failed to load with a static HTML page containing a network timeout
		 * message.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mWebView.loadData(
					"<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>",
					"text/html; charset=UTF-8", "UTF-8");
		}

		/**
		 * Always returns true, so the WebView never follows a link on its own. Same-host links are
		 * loaded explicitly; everything else is handed to the system.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri query_string = Uri.parse(url);
			String query_scheme = query_string.getScheme();
			// Only pages of the site shown stay in this view; other sites open outside it.
			if ((url.startsWith("http:") || url.startsWith("https:"))
					&& ("" + Uri.parse("" + view.getUrl()).getHost()).equalsIgnoreCase(query_string.getHost())) {
				view.loadUrl(url);
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							query_string);
					// Example: "sms:123?body=a%20b" becomes a SENDTO intent for "sms:123" with
					// sms_body "a b". A URL without a scheme leaves query_scheme null, and the
					// resulting exception is swallowed by the catch.
					String[] body = url.split("\\?body=");
					if (query_scheme.equalsIgnoreCase("sms")
							&& body.length > 1) {
						intent = new Intent(Intent.ACTION_SENDTO,
								Uri.parse(body[0]));
						intent.putExtra("sms_body",
								URLDecoder.decode(body[1]));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					view.getContext().startActivity(intent);
				} catch (Exception e) {
				}
				return true;
			}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Cancelling here stops the load of any page whose certificate check fails.
			handler.cancel();
		}
	}

	/**
	 * processingFlag stops a second order request from starting while one is already marked in
	 * progress. The request carries the token, the chosen pay_type, the order fields and the time
	 * in seconds.
	 */
	public void doWebPay(final PayConfigModel payObj) {
		if (payObj == null)
			return;
		if (!processingFlag) {
			processingFlag = true;
			sendMessage(0);
			String pStr = "";
			String url = RequestConstant.getCreateOrderUrl();
			try {
				JSONObject obj = new JSONObject();
				obj.put("token", SDKConfig.TOKEN);
				obj.put("pay_type", payObj.getType());
				obj.put("order_id", orderId);
				obj.put("gorderPid", pId);
				obj.put("prod_name", pName);
				obj.put("prod_money", money);
				obj.put("ext", extInfo);
				obj.put(
						"sysTime",
						(System.currentTimeMillis() / 1000) + "");
				pStr = obj.toString();
			} catch (Exception e) {
			}
			RequestExecutor.doAsync(new PostRequest(url, pStr + "") {
				@Override
				protected void onSuccess(Map data) {
					sendMessage(1);
					String dataStr = (String) data.get("data");
					// Does nothing unless the data string contains a non-empty order_info.
					if (!StringUtils.isNull(dataStr)
							&& !StringUtils.isNull(JsonUtils.getValue(dataStr,
									"order_info"))) {
						String order_info = JsonUtils.getValue(dataStr,
								"order_info");
						String order_data = JsonUtils.getValue(dataStr,
								"order_data");
						// An order_info without "http" is treated as a bad configuration: a toast
						// is shown and the dialog stays open.
						if (order_info.indexOf("http") < 0
								&& order_info.indexOf("https") < 0) {
							showToast(act, "支付配置异常");
						} else {
							Intent intent = new Intent(act,
									FZGPayWebActivity.class);
							// The callback is handed over through a static setter before the
							// activity starts, so the web pay screen can report the result after
							// this dialog is dismissed.
							FZGPayWebActivity.setPayCallback(mPayCallback);
							intent.putExtra("url", order_info);
							intent.putExtra("orderData", order_data);
							act.startActivity(intent);
							dismiss();
						}
					}
				}

				@Override
				protected void onFailure(Map data) {
					sendMessage(1);
					String errMsg = "";
					if (data != null && !StringUtils.isNull((String) data
							.get("msg")))
						errMsg = (String) data.get("msg");
					else
						errMsg = act
								.getString(getStringId("fzg_string_networkerrorinfo"));
					showToast(act, errMsg);
				}
			});
		}
	}

	/**
	 * The name is checked before the id number, and each empty field gets its own toast. The
	 * request only starts when both fields are filled and no request is already marked in
	 * progress.
	 */
	void doCertSubmit() {
		if (fzg_edit_cert_name == null)
			return;
		String name = fzg_edit_cert_name.getText().toString();
		if (StringUtils.isNull(name)) {
			showToast(act, getStringId("fzg_str_ps_input_name"));
			return;
		}
		String card = fzg_edit_cert_code.getText().toString();
		if (StringUtils.isNull(card)) {
			showToast(act, getStringId("fzg_str_ps_input_cert_code"));
			return;
		}
		if (!processingFlag) {
			processingFlag = true;
			sendMessage(0);
			String pStr = "";
			try {
				JSONObject obj = new JSONObject();
				obj.put("token", SDKConfig.TOKEN);
				obj.put("name", name);
				obj.put("type", "0");
				obj.put("idnum", card);
				obj.put(
						"sysTime",
						(System.currentTimeMillis() / 1000) + "");
				pStr = obj.toString();
			} catch (Exception e) {
			}
			RequestExecutor.doAsync(new PostRequest(RequestConstant
					.getCertUrl(), pStr + "") {
				@Override
				protected void onSuccess(Map data) {
					sendMessage(1);
					// Marks the user as certified locally before switching to the picker with
					// MSG_GO_PAY.
					SPUtil.setSP(act, "KEY_USER_IS_AUTH", "1");
					String dataStr = (String) data.get("data");
					if (!StringUtils.isNull(dataStr)) {
						// is_kid from the response is stored as a string, so a missing value
						// becomes "null".
						String is_kid = JsonUtils
								.getValue(dataStr, "is_kid");
						SPUtil.setSP(act, "KEY_USER_IS_KID", ""
								+ is_kid);
					}
					sendMessage(MSG_GO_PAY);
				}

				@Override
				protected void onFailure(Map data) {
					sendMessage(1);
					String errMsg = "";
					// As in doWebPay, the server message is used when present and the network
					// error string otherwise; the form stays on screen.
					if (data != null && !StringUtils.isNull((String) data
							.get("msg")))
						errMsg = (String) data.get("msg");
					else
						errMsg = act
								.getString(getStringId("fzg_string_networkerrorinfo"));
					showToast(act, errMsg);
				}
			});
		}
	}
}
