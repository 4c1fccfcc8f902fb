/*
 * Shows a centered dialog whose WebView loads a given URL and exposes this object's annotated
 * methods to page JavaScript as "fzgamejs". Button clicks, the back key, WebView callbacks and
 * JavaScript calls become integer codes passed to sendMessage, and onHandleMessage carries them
 * out: load, go back, reload, dismiss or switch account. The static hasShowDialog flag links both
 * paths: onHandleMessage ignores every message until show has set it. The bridge also keeps login
 * and auth flags in SPUtil preferences, writes per-app credentials as JSON under a shared folder,
 * and starts browsers, other apps and FZGWebActivity.
 */
package com.fz.gamesdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.activity.FZGWebActivity;
import com.fz.gamesdk.base.BaseDialog;
import com.fz.gamesdk.config.SDKConfig;
import com.fz.gamesdk.extend.util.FileUtil;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.PhoneUtils;
import com.fz.gamesdk.extend.util.ResourceUtil;
import com.fz.gamesdk.extend.util.SPUtil;
import com.fz.gamesdk.extend.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class WebDialog extends BaseDialog {

	private final static String TAG="WebDialog";
	private WebView mWebView;
	/**
	 * Loaded in onCreate and again by MSG_START_LOAD and MSG_LOAD_URL; navigation never updates
	 * it, so those codes return to the first page.
	 */
	private String  url="";
	String title="";


	ScrollView fzg_scroll_web;
	TextView fzg_web_txt_title;
	/**
	 * Static, so it is shared by every WebDialog: once any instance has shown, a later show on any
	 * instance dismisses instead.
	 */
	public static boolean hasShowDialog = false;
	
	/**
	 * Codes handled by onHandleMessage; sent from clicks, the back key, the chrome client and the
	 * JavaScript bridge.
	 */
	final int MSG_START_LOAD = 200;
	final int MSG_GO_BACK = 201;
	final int MSG_REFRESH = 202;
	final int MSG_DISMISS = 203;
	final int MSG_LOAD_URL = 204;
	final int MSG_SWITCH_ACCOUNT = 205;
	final int MSG_REFRESH_TITLE = 206;
	/**
	 * Owner activity used for resource lookups, preferences, toasts and starting activities.
	 */
	private Activity act;

	public WebDialog(Activity  act, int theme,String url,String title) {
		super(act, theme);
		this.act = act;
		this.url = url;
		this.title = title;
		setOwnerActivity(act);
		setCanceledOnTouchOutside(false);// 点击外部不能关闭
	}



	@Override
	protected void onHandleMessage(Message msg) {
		// Messages arriving while the flag is false, for example before show, are dropped.
		if(hasShowDialog==false)return;
		switch (msg.what) {
		// Both codes reload the constructor URL, not the page currently shown.
		case MSG_START_LOAD:
		case MSG_LOAD_URL:
			if (mWebView != null) {
				mWebView.loadUrl(url);
			}
			break;
		case MSG_GO_BACK:
			doGoBack();
			break;
		case MSG_REFRESH:
			doRefresh();
			break;
		case MSG_DISMISS:
			// Sends code 1, the same code onPageFinished sends, before the dialog closes.
			sendMessage(1);
			dismiss();

			break;
		case MSG_SWITCH_ACCOUNT:
			FZGSDK.switchAccount(act);
			dismiss();
			break;
		case MSG_REFRESH_TITLE:
			// The title view is only looked up in onCreate, so it may still be null here.
			if(fzg_web_txt_title!=null&&title!=null){
				fzg_web_txt_title.setText(title);
			}

		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId("fzg_dialog_web"));// 设置布局
		initWH(getContext());
		fzg_scroll_web = (ScrollView) findViewById(getRId("fzg_scroll_web"));


		// Left plate goes back in history or closes when there is none; right plate always closes.
		findViewById(getRId("fzg_web_plate_left")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(MSG_GO_BACK);
			}
		});
		findViewById(getRId("fzg_web_plate_right")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage(MSG_DISMISS);
			}
		});
		fzg_web_txt_title = ((TextView) findViewById(getRId("fzg_web_txt_title")));
		if(!StringUtils.isNull(title)){
			fzg_web_txt_title.setText(title);
		}

		mWebView = (WebView) findViewById(getRId("fzg_web_show"));
		WebSettings webSetting = mWebView.getSettings();
		// Passwords and form data are not stored; JavaScript must stay on for the fzgamejs bridge
		// to work.
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setSupportZoom(false);
		webSetting.setJavaScriptEnabled(true);

		//渲染的优先级 使一些优先级比较少的页面能很快的加载
		webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);//具体渲染的优先级，默认是NORMAL。
		// 缩放至屏幕的大小
		webSetting.setLoadWithOverviewMode(true);
		// 将图片调整到适合webView的大小
		webSetting.setUseWideViewPort(true);

// 设置WebView字体大小
		float dimension = act.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(act, "fzg_edit_text_size"));
		// The dimension resource gives a pixel size, cast to int for the default font size.
		webSetting.setDefaultFontSize( (int) dimension);
		webSetting.setTextSize(WebSettings.TextSize.NORMAL);
		// Only methods marked @JavascriptInterface are callable from the page, as window.fzgamejs.
		mWebView.addJavascriptInterface(WebDialog.this,"fzgamejs");
		String userAgent = webSetting.getUserAgentString();
		// Pages see the default user agent with an SDK marker appended.
		webSetting.setUserAgentString(userAgent+"; fzgamesdk/1.5.2;");

		mMyWebViewClient = new MyWebViewClient();
		mWebView.setWebViewClient(mMyWebViewClient);

		mMyWebChromeClient = new MyWebChromeClient();
		mWebView.setWebChromeClient(mMyWebChromeClient);

		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.getBackground().setAlpha(0);

		// The first load happens here, so it runs when the dialog is first shown.
		mWebView.loadUrl(url);

	}
	
	@Override
	protected void initWH(Context ctx) {
		// When both layout sizes equal 200, initLayoutWH is called first; the window then takes
		// layoutW2 and layoutH2, while the log prints layoutW and layoutH.
		if (FZGSDK.layoutW == 200 && FZGSDK.layoutH == 200) {
			FZGSDK.initLayoutWH(ctx);
		}
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		//定义dialog 大小 一定要写到属性设置完毕来,写到setcontentview 前面无效
		wl.width = FZGSDK.layoutW2;
		wl.height = FZGSDK.layoutH2;
		LogDebugger.info("initWH","w "+FZGSDK.layoutW+"h "+ FZGSDK.layoutH);
		wl.gravity = Gravity.CENTER;
		window.setAttributes(wl);
	}
	
	@Override
	public void show() {
		LogDebugger.println("WebDialog hasShowDialog="+hasShowDialog);
		// Any exception from super.show is swallowed and hasShowDialog stays true.
		if (hasShowDialog==false) {
			hasShowDialog = true;
			try {
				super.show();
			} catch (Exception e) {
			}
		}else{
			// Called while the flag is already set, show closes the dialog instead of opening it.
			dismiss();
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	};

	/**
	 * Resource ids are looked up by name against the owner activity; ""+idName turns null into the
	 * text "null".
	 */
	protected int getRId(String idName){
		return ResourceUtil.getId(act, ""+idName);
	}

	protected int getLayoutId(String idName){
		return ResourceUtil.getLayoutId(act, ""+idName);
	}

	protected int getStringId(String idName){
		return  ResourceUtil.getStringId(act,""+idName);

	}

	protected int getDrawableId(String idName){
		return  ResourceUtil.getDrawableId(act,""+idName);

	}
	protected int getStyleId(String idName){
		return ResourceUtil.getStyleId(act,""+idName);

	}
	protected int getColorId(String idName){
		return ResourceUtil.getColorId(act,""+idName);

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always closes the dialog; it never walks WebView history.
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			sendMessage(MSG_DISMISS);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};


	MyWebViewClient mMyWebViewClient;

	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogDebugger.info(TAG,"onPageStarted " + url);
			// Code 0 is sent when a page starts and code 1 when it finishes.
			sendMessage(0);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(fzg_scroll_web!=null){
				// The outer ScrollView returns to the top after each page.
				fzg_scroll_web.scrollTo(0,0);
			}
			sendMessage(1);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// 证书错误时不继续加载
			handler.cancel();
		}

		/**
		 * Any load error swaps in a local timeout page built with loadData.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			//访问超时
				mWebView.loadData("<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head><body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>",
						"text/html; charset=UTF-8", "UTF-8");

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri query_string = Uri.parse(url);
			String query_scheme = query_string.getScheme();

			// Only pages of the site shown stay in this view; other sites open outside it.
			if ((url.startsWith("http:")||url.startsWith("https:"))
					&& ("" + Uri.parse("" + view.getUrl()).getHost()).equalsIgnoreCase(query_string.getHost())) {// 兼容http和https开头的请求
				view.loadUrl(url);
			} else {// 其他 scheme类型
				try {

					Intent intent = new Intent(Intent.ACTION_VIEW, query_string);
					// Example: "sms:123?body=hi%20there" splits into "sms:123" and "hi%20there",
					// giving ACTION_SENDTO with sms_body "hi there" and NEW_TASK; without "?body="
					// the ACTION_VIEW intent is kept.
					String[] body = url.split("\\?body=");

					if(query_scheme.equalsIgnoreCase("sms")&&body.length>1){
						intent = new Intent(Intent.ACTION_SENDTO,Uri.parse(body[0]));
						intent.putExtra("sms_body", URLDecoder.decode(body[1]));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}

					// A URL without a scheme throws at the sms check, and a missing handler
					// activity throws here; both are caught, so nothing opens.
					view.getContext().startActivity(intent);
				} catch (Exception e) {
				}
			}
			// Returning true stops the WebView's own navigation; same-host pages load only through
			// the explicit loadUrl above.
			return true;
		}


	}

	MyWebChromeClient mMyWebChromeClient;

	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView webview, String title) {
			// Page titles are not copied to the dialog header.
			super.onReceivedTitle(webview, title);
		}

		@Override
		public void onCloseWindow(WebView window) {
			// A page calling window.close() closes the dialog.
			sendMessage(MSG_DISMISS);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
								   final JsResult result) {
			// OK confirms; the Cancel button or cancelling the dialog cancels, so JavaScript
			// confirm() returns false. Returning true tells the WebView the prompt is handled
			// here.
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle(ResourceUtil.getStringId(act, "fzg_string_pls_confirm"))
			.setMessage(message)
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					})
	         .setNeutralButton(android.R.string.cancel,
	                 new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int which) {
	                 result.cancel();
	             }
	         });
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	         public void onCancel(DialogInterface dialog) {
	        	 result.cancel();
	         }
	     });
			builder.show();
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Alerts become toasts and the result is cancelled at once, so the page's alert()
			// returns without waiting.
			if (message != null) {
				showToast(act, message);
			}
			result.cancel();
			return true;
		}

	}


	/***
	 * js接口说明
	 * @param  screenOrientation  portrait竖屏 landscape 横屏
	 */
	@JavascriptInterface
	public void setWebScreenOrientation(String screenOrientation){
		// Only logs the value; orientation is not changed.
		LogDebugger.println("setWebScreenOrientation " + screenOrientation);
	}

	/***
	 * 获得手机设备信息
	 * @return
	 */
	@JavascriptInterface
	public String getPhoneInfo() {
		return PhoneUtils.getPhoneInfo(act);
	}

	@JavascriptInterface
	public boolean getIsAutoLogin(){
		// Returns true when the key has never been stored.
		boolean isAutoLogin = SPUtil.getSP(act,"KEY_IS_AUTO_LOGIN",true);
		LogDebugger.println("getIsAutoLogin " + isAutoLogin);
		return isAutoLogin;
	}

	@JavascriptInterface
	public void setIsAutoLogin(boolean isAutoLogin){
		LogDebugger.println("setIsAutoLogin " + isAutoLogin);
		SPUtil.setSP(act,"KEY_IS_AUTO_LOGIN",isAutoLogin);
	}

	/**
	 * 打开浏览器
	 * @param url 目前可以是任何网址
	 */
	@JavascriptInterface
	public void openBrowser(String url){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			act.startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 打开垫片网页
	 * @param url
	 * @param screenOrientation  portrait竖屏 landscape 横屏
	 */
	@JavascriptInterface
	public void openTuiWeb(String url,String screenOrientation){
		try {
			// Opens FZGWebActivity with "url" and "screenOrientation" extras; failures are only
			// printed.
			Intent intent = new Intent(act, FZGWebActivity.class);
			intent.putExtra("url",url);
			intent.putExtra("screenOrientation",screenOrientation);
			act.startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 返回上一页，无法返回时关闭当前对话框
	 *
	 */
	@JavascriptInterface
	public void goBack(){
		// Bridge calls only post a message; doGoBack does the work in onHandleMessage.
		sendMessage(MSG_GO_BACK);
	}

	public void doGoBack() {
		// With no history, closing goes through MSG_DISMISS.
		if (mWebView != null&&mWebView.canGoBack()) {
			mWebView.goBack();
		}else{
			closeWeb();
		}
	}


	/**
	 * 关闭当前对话框
	 *
	 */
	@JavascriptInterface
	public void closeWeb(){
		sendMessage(MSG_DISMISS);
	}

	/**
	 * 刷新当前页面
	 *
	 */
	@JavascriptInterface
	public void refresh(){
		sendMessage(MSG_REFRESH);
	}

	public void doRefresh() {
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	/**
	 * 切换账号接口
	 *
	 */
	@JavascriptInterface
	public void switchAccount(){
		sendMessage(MSG_SWITCH_ACCOUNT);
	}

	/***
	 * 保存实名认证和kid 状态
	 * @param  auth  	是否实名认证
	 * @param  kid  		 是否连接kid
	 */
	@JavascriptInterface
	public void  setAuthKid(String auth,String kid){
		LogDebugger.println("setAuthKid auth "+auth+" kid "+kid);
		// Values are stored as strings; null becomes "null".
		SPUtil.setSP(act,"KEY_USER_IS_AUTH",""+auth);
		SPUtil.setSP(act, "KEY_USER_IS_KID", ""+kid);
	}

	/***
	 * 告诉客户端此账号是否已绑定
	 * @param  isBinded
	 */
	@JavascriptInterface
	public void isBindGuest(boolean isBinded){
		LogDebugger.println("isBindGuest "+isBinded);
		// Only true writes account type "0"; false leaves any earlier value.
		if (isBinded) {
			SPUtil.setSP(act,"KEY_USER_ACC_TYPE","0");
		}
	}

	/***
	 * 保存内容到剪切板
	 * @param str
	 * @return
	 */
	@JavascriptInterface
	public boolean setClipboard(String str) {
		try {
			// Uses android.text.ClipboardManager; returns false if anything throws.
			ClipboardManager clip = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
			clip.setText(str); // 将str放入剪贴板
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/***
	 * 检测app 是否存在
	 */
	@JavascriptInterface
	public boolean isInstalled(String apppackagename){
		// Null or blank names return false; getPackageInfo throws for a package that is not
		// installed, which also gives false.
		if (!StringUtils.isNull(apppackagename, true)) {
			try {
				act.getPackageManager().getPackageInfo(apppackagename, PackageManager.GET_ACTIVITIES);
				return true;
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 启动别的app
	 * @param package_name
	 */
	@JavascriptInterface
	public void startApp(String package_name) {
		try {
			// A package with no launch intent yields null, and any exception from starting it
			// shows the "not installed" toast.
			Intent intent = act.getPackageManager().getLaunchIntentForPackage(package_name);
			// 启动应用
			act.startActivity(intent);
		} catch (Exception e) {
			showToast(act, "没有安装");
		}
	}


	/***
	 * 把app 验证码 授权码 token account 保存到本地 供app 取用
	 * @param appid			游戏id
	 * @param authkey		授权码
	 * @param apptoken		apptoken
	 * @param appaccount		account
	 * @return
	 */

	@JavascriptInterface
	public boolean setAppAuth(String appid,String authkey,String apptoken,String appaccount){
		// appid is resolved under FILE_SHARE_USER; an appid such as "../other" lands outside that
		// folder and is refused before anything is written.
		File file1 = new File(SDKConfig.FILE_SHARE_USER,appid);
		if (!isInsideFolder(new File(String.valueOf(SDKConfig.FILE_SHARE_USER)), file1)) {
			return false;
		}
		// Null or blank fields become empty strings, so the JSON always holds the same four keys.
		if(StringUtils.isNull(authkey)){
			authkey = "";
		}
		if(StringUtils.isNull(apptoken)){
			apptoken = "";
		}
		if(StringUtils.isNull(appaccount)){
			appaccount = "";
		}
		String savestr = "";
		try {
			JSONObject json = new JSONObject();
			json.put("authkey", authkey);
			json.put("apptoken", apptoken);
			json.put("appaccount", appaccount);
			// Seconds since the epoch, stored as a string.
			json.put("sysTime", (System.currentTimeMillis() / 1000) + "");
			savestr = json.toString();
		} catch (Exception e) {
		}

		// Writes to <folder>/account and returns FileUtil's result; if building the JSON fails, an
		// empty string is written.
		boolean isok = FileUtil.writerFile(file1.getAbsolutePath() + "/account", savestr);
		return isok;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links; the trailing separator keeps "/base2" from
	 * counting as inside "/base". The folder itself counts as inside, and an IOException gives
	 * false.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return path.equals(basePath) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

}
