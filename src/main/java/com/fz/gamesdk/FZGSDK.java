/*
 * Static entry point for a game SDK, with all shared state held in static fields and shared
 * preferences. Registration posts the game id and app version to the init URL and saves the
 * returned config. It then either starts a forced-upgrade screen or reports the result to the
 * InitCallback on the UI thread. Login, splash, quit, web and pay screens are opened as activities
 * or dialogs, and the account is stored under KEY_USER_* preferences and mirrored in the static
 * isLogin flag, which gates payment and the floating view. Play-time tracking adds seconds to a
 * session counter and to a per-user rolling total, may report time to the server, and maps the
 * total to a level string.
 */
package com.fz.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.fz.gamesdk.activity.FZGLoginActivity;
import com.fz.gamesdk.activity.FZGPayResultActivity;
import com.fz.gamesdk.activity.FZGUpgradeActivity;
import com.fz.gamesdk.base.BaseWebActivity;
import com.fz.gamesdk.config.SDKConfig;
import com.fz.gamesdk.dialog.OutDialog;
import com.fz.gamesdk.dialog.PayDialog;
import com.fz.gamesdk.dialog.SplashDialog;
import com.fz.gamesdk.dialog.WebDialog;
import com.fz.gamesdk.extend.FZExtendSDKConfig;
import com.fz.gamesdk.extend.callback.Callback;
import com.fz.gamesdk.extend.callback.InitCallback;
import com.fz.gamesdk.extend.callback.LoginCallback;
import com.fz.gamesdk.extend.callback.PayCallback;
import com.fz.gamesdk.extend.callback.QuitCallback;
import com.fz.gamesdk.extend.callback.SplashCallback;
import com.fz.gamesdk.extend.network.PostRequest;
import com.fz.gamesdk.extend.network.RequestExecutor;
import com.fz.gamesdk.extend.util.BroadcastUtil;
import com.fz.gamesdk.extend.util.ExceptionHandler;
import com.fz.gamesdk.extend.util.IMEIUtil;
import com.fz.gamesdk.extend.util.JsonUtils;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ObjectMapper;
import com.fz.gamesdk.extend.util.ManifestUtil;
import com.fz.gamesdk.extend.util.ResourceUtil;
import com.fz.gamesdk.extend.util.SPUtil;
import com.fz.gamesdk.extend.util.StringUtils;
import com.fz.gamesdk.mi.MIViewManager;
import com.fz.gamesdk.model.AccountModel;
import com.fz.gamesdk.model.OnlineModel;
import com.fz.gamesdk.model.SdkConfigModel;
import com.fz.gamesdk.network.RequestConstant;
import com.fz.gamesdk.util.ImageLoaderUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class FZGSDK  {
	/**
	 * Set only during the synchronous setup in fzgRegisterGame and cleared before the network init
	 * starts, so a second registration fails only when it overlaps that window.
	 */
	protected static boolean isRegister = false;
	
	/**
	 * Becomes true when setAccount stores a non-empty token or after a successful login started
	 * from showPayView; resetSecureKey and setAccount(null) clear it.
	 */
	public static boolean isLogin = false;
	/**
	 * Set and cleared within one showLoginView call, because startActivity returns at once rather
	 * than waiting for the login screen.
	 */
	public static boolean isLogining = false;
	
	public static final String SCREEN_LANDSCAPE = "landscape";
	public static final String SCREEN_PORTRAIT = "portrait";

	/**
	 * initLayoutWH treats any value other than SCREEN_LANDSCAPE as portrait.
	 */
	public static String AppScreenOrientation = SCREEN_LANDSCAPE;//portrait landscape
	
	/**
	 * 200 is the starting value that checkLayoutWH uses to detect that sizes were never computed;
	 * once computed, this is a square 80% of the screen's short side.
	 */
	public static int layoutW = 200;
	public static int layoutH = 200;
	
	/**
	 * Square size at 90% of the screen's short side, computed together with layoutW/layoutH.
	 */
	public static int layoutW2 = 200;
	public static int layoutH2 = 200;
	
	/**
	 * After initLayoutWH, these hold the screen size with the long side along the app's
	 * orientation.
	 */
	public static int screenW = 200;
	public static int screenH = 200;

	/**
	 * When false, setMIShow always hides the floating view, whatever it is asked to do.
	 */
	public static boolean needMI = true;
	/**
	 * Invoked by switchAccount with code 0, an empty message and null data.
	 */
	public static Callback fzg_switch_callback;
	
	/**
	 * Filled by setSdkConfig from android_game_conf.weixin.appid in the init response.
	 */
	static String wxAppid="";
	/**
	 * Delegates with isMI set to true.
	 */
	public static void fzgRegisterGame(final Activity act, final String game_id, final String screenOrientation, final InitCallback callback){
		fzgRegisterGame(act,game_id,screenOrientation,true, callback);
	}
	/**
	 * Throws for a null activity. The setup steps run in order: game id, device id and orientation
	 * are stored before initLayoutWH, because layout sizing reads AppScreenOrientation.
	 */
	public static void fzgRegisterGame(final Activity act, final String game_id, final String screenOrientation, final boolean isMI, final InitCallback callback){
		if (act == null) {
			throw new IllegalArgumentException("Activity is null.");
		} 
		if(isRegister){
			callback.onFailed();
			return;
		}
		isRegister = true;
		
		// Setup failures are only printed, so init still goes ahead with whatever was stored.
		try {
			FZExtendSDKConfig.setGAMEID(act, game_id);
			FZExtendSDKConfig.DEVICE_ID = IMEIUtil.getDeviceIdAndroidId(act);
			AppScreenOrientation = screenOrientation;
			initLayoutWH(act);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		isLogin = false;
		try {
			ImageLoaderUtil.init(act);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		isRegister = false;
		// Returns at once; the callback fires later once the server answers.
		initAction(act,callback);
		
		// Installs the handler process-wide, replacing any default handler the game set earlier.
		try {
			Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler.getInstance());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the init JSON (game_id, version code, sysTime in seconds); if building fails, an
	 * empty body is posted. The outer async task runs ManifestUtil.init off the caller's thread
	 * before the request is queued.
	 */
	static void initAction(final Activity act, final InitCallback callback){
		String pStr = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("game_id", FZExtendSDKConfig.getGAMEID(act));
			obj.put("version", ""+ManifestUtil.getApkVersionCode(act));
			obj.put("sysTime",""+System.currentTimeMillis()/1000);
			pStr = obj.toString();
		} catch (Exception e) {

		}

		final String initPostStr = pStr;

		LogDebugger.println("registerGame initStr "+initPostStr);
		
		SPUtil.getSP(act,"KEY_ACTIVATED", false);
		RequestExecutor.doAsync(new Runnable() {
			@Override
			public void run() {
				ManifestUtil.init(act);
				RequestExecutor.doAsync(new PostRequest(RequestConstant.getInitGameUrl(),""+initPostStr) {

					@Override
					protected void onSuccess(Map data) {
						// The "data" field holds the config JSON string. It is saved before the
						// upgrade check, so the config is stored even when a forced upgrade
						// follows.
						String dataStr = (String) data.get("data");
						if (!StringUtils.isNull(dataStr)) {
							FZGSDK.setSdkConfig(act, dataStr);

							String upgrade = JsonUtils.getValue(dataStr, "upgrade");
							String is_force = JsonUtils.getValue(upgrade, "is_force");
							// When is_force is "1", only the upgrade activity starts and the init
							// callback is never called, neither success nor failure.
							if("1".equals(is_force)){//强制更新
								try {
									String title = JsonUtils.getValue(upgrade, "title");
									String download = JsonUtils.getValue(upgrade, "download");
									String content = JsonUtils.getValue(upgrade, "content");

									Intent intent = new Intent(act,FZGUpgradeActivity.class);
									intent.putExtra("title", ""+title);
									intent.putExtra("url", ""+download);
									intent.putExtra("content", ""+content);

									act.startActivity(intent);
								}catch (Exception e){
								}
							}else {
								// success
								if (callback != null) {
									// Callbacks are posted to the activity's UI thread so games
									// can touch views from them.
									act.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											callback.onSuccess();
										}
									});
								}
							}

						} else {
							// failure
							if (callback != null) {
								act.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										callback.onFailed();
									}
								});
							}
						}
					}

					@Override
					protected void onFailure(Map data) {
						// Builds a message such as "init error! code=500 msg=timeout", posts it
						// with the version code to the error URL, then reports failure.
						String str = "init error!";
						if (data != null) {
							if (data.get("code") != null) {
								str += " code=" + (String) data.get("code");
							}
							if (data.get("msg") != null) {
								str += " msg=" + (String) data.get("msg");
							}
						}

						String pStr = "";
						try {
							JSONObject obj = new JSONObject();
							obj.put("vcode", "" + ManifestUtil.getVersionCode());
							obj.put("error", "" + str);
							obj.put("sysTime",""+System.currentTimeMillis()/1000);
							pStr = obj.toString();
						} catch (Exception e) {

						}
						RequestExecutor.doAsync(new PostRequest(RequestConstant.getErrorUrl(),""+pStr));

						if (callback != null) {
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									callback.onFailed();
								}
							});
						}
					}

				});
			}
		});
	}
	
	/**
	 * Does nothing when callback is null. The static hasShowDialog flag is reset before each show,
	 * here and in the other dialog helpers.
	 */
	public static void showSplashView(final Activity act, final SplashCallback callback){
		if(callback!=null)act.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
				SplashDialog mSplashDialog = new SplashDialog(act, ResourceUtil.getStyleId(act, "fzg_style_dialog_login"),callback);
				SplashDialog.hasShowDialog = false;
				mSplashDialog.show();
    		}
    	});
	}
	
	/**
	 * SDK初始化完成后调用login()方法，显示登录界面，可以游戏加载动画界面后进行调用
	 * @param act
	 */
	public static void showLoginView(final Activity act, final LoginCallback callback){
		if (act == null) {
			throw new IllegalArgumentException("Parameter is null.");
		} 
		
		LogDebugger.println("showLoginView");
		
		// Not logged in and not mid-launch opens the login activity. Already logged in returns the
		// stored account at once. Otherwise nothing happens.
		if(!isLogin){
			if(!isLogining){
				isLogining = true;
				
				//重置上次累计在线时间
				SPUtil.setSP(act,"KEY_USER_ONLINE_TIME","0");
				
				Intent intent = new Intent(act, FZGLoginActivity.class);
				// The callback is registered before the activity starts, so the login screen can
				// find it.
				FZGLoginActivity.setCallBack(act, callback);
				act.startActivity(intent);
				
				isLogining = false;
			}
		}else{
			//初次登录显示登录界面，如果已登录则触发已登录回调
			if(callback!=null){
				// The callback runs synchronously on the caller's thread, with the userid and
				// token read back from preferences.
				AccountModel account = getAccount(act);
				Map<String, String> data = new HashMap<String, String>();

				String member_id =account.getAg_id();
				data.put("userid", member_id);
				data.put("token", account.getToken());
				LogDebugger.info("userid", member_id);
				callback.callback(0, "", data);
			}
		}
	}
	
	/**
	* 控制悬浮窗显示(paramBoolean=true显示，未登录时不显示)
	 */
	public static void setMIShow(boolean paramBoolean){
		// Hiding is always allowed. Showing works only while logged in, and needMI false forces
		// the view hidden.
		LogDebugger.info("setMIHide", "needMI "+needMI+" isHide "+paramBoolean+" isLogin "+isLogin);
		if(!needMI){
			MIViewManager.getInstance().setNeedShow(false);
			return;
		}
		
		// A show request while logged out is ignored, leaving the current visibility unchanged.
		if(paramBoolean && !isLogin)return;
		MIViewManager.getInstance().setNeedShow(paramBoolean);
	}
	
	//退出接口。游戏在退出操作时候调用
	public static void showOutView(final Activity act, final QuitCallback callback){
		if (act == null) {
			throw new IllegalArgumentException("Parameter is null.");
		} 
		
		LogDebugger.println("showOutView()");
		
		// Dialog creation errors are printed rather than thrown to the game.
		act.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			try {
    				OutDialog mOutDialog = new OutDialog(act, ResourceUtil.getStyleId(act, "fzg_style_dialog_login"),callback);
				OutDialog.hasShowDialog = false;
				mOutDialog.show();
    			} catch (Exception e) {
    				e.printStackTrace();
    			} 
    		}
    	});
	}

	public static void showWebDialog(final Activity act, final String url, final String title){
			LogDebugger.println("fzgSDK.showWebDialog");
			if (act == null) {
				throw new IllegalArgumentException("Parameter is null.");
			}
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						WebDialog dialog = new WebDialog(act, ResourceUtil.getStyleId(act, "fzg_style_dialog_login"), url, title);
						WebDialog.hasShowDialog = false;
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
	}
	
	public static void setSwitchAccountCallback(Callback paramCallback){
		fzg_switch_callback = paramCallback;
	}
	
	/**
	 * 下线。在选择角色界面或者游戏内切换账号用到。游戏内切换账号需要手动关闭悬浮按钮。并调用 login（）方法，实现切换账号功能。
	 * @param ctx
	 */
	public static void switchAccount(final Context ctx){
		// The order matters. The logout request reads SDKConfig.TOKEN, so it must be built before
		// resetSecureKey clears the token. The stored account is then wiped, the floating view
		// hidden, and the switch callback runs last.
		if (ctx == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		//调用下线接口
		if(!StringUtils.isNull(SDKConfig.TOKEN)){
			String pStr = "";
			try {
				JSONObject json = new JSONObject();
				json.put("token",SDKConfig.TOKEN);
				json.put("sysTime",""+System.currentTimeMillis()/1000);
				pStr = json.toString();
			} catch (Exception e) {

			}

			RequestExecutor.doAsync(new PostRequest(RequestConstant.getLogoutUrl(),""+pStr));
		}

		SPUtil.setSP(ctx,"KEY_SWITCH_FLAG",true);
		FZGSDK.resetSecureKey();
		FZGSDK.setAccount(ctx, null);
		
		FZGSDK.setMIShow(false);
		 

		// Closes the SDK web activity when switching is started from inside it.
		if(ctx instanceof BaseWebActivity){
			((BaseWebActivity)ctx).finish();
		}
		
		if (fzg_switch_callback != null) 
			fzg_switch_callback.callback(0, "", null);
	}
	
	/**
	 * 支付
	 * 聚合支付通道，弹出【微信】和【支付宝】支付
	 * @param act
	 * @param extInfo 透传，游戏自定义，建议商品ID
	 * @param callback
	 */
	public static void showPayView(final Activity act, final String orderId, final String pId, final String pName, final String money, final String extInfo, final PayCallback callback){
		// When logged out, this opens login with a callback that, on code 0, marks the user logged
		// in and calls showPayView again, so the pay dialog follows login. Any other code drops
		// the payment request.
		if (act == null ) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		if(isLogin){
			
			LogDebugger.println("showPayView");
			
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						PayDialog dialog = new PayDialog(act, ResourceUtil.getStyleId(act, "fzg_style_dialog_login"),orderId,pId,pName,money,extInfo,callback);
						PayDialog.hasShowDialog = false;
						dialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			});
		}else{

			showLoginView(act, new LoginCallback() {
				@Override
				public void callback(int code, String msg, Map<String, String> data) {
					if(code==0){
						FZGSDK.isLogin = true;
						showPayView(act, orderId, pId, pName, money, extInfo, callback);
					}
				}
			});

		}
	}
	
	//展示信息是游戏角色等级、名字等信息
	//当游戏变化的时候调用（角色变化和登录初始化的时候调用）
	//第一步读取配置    调用的时候需要配置参数
	public static void setRoleInfo (final Activity act, final String roleId, final String roleName, final String serviceAreaId, final String serviceAreaName, final String roleLevel) {
		if(!StringUtils.isNull(SDKConfig.TOKEN)){
			String pStr = "";
			try {
				JSONObject json = new JSONObject();
				json.put("token",SDKConfig.TOKEN);
				json.put("roleId",roleId==null?"1":roleId);
				json.put("roleName",roleName==null?"":roleName);
				json.put("serviceAreaId",serviceAreaId==null?"1":serviceAreaId);
				json.put("serviceAreaName",serviceAreaName==null?"":serviceAreaName);
				json.put("roleLevel",roleLevel==null?"1":roleLevel);
				json.put("sysTime",""+System.currentTimeMillis()/1000);
				pStr = json.toString();
			} catch (Exception e) {

			}
			RequestExecutor.doAsync(new PostRequest(RequestConstant.getSetAreaUrl(),""+pStr));
		}
	}
    
    //select_alipay
	public static void fzg_payByAli(final Activity act, final String orderId, final String pId, final String pName, final String money, final String extInfo, PayCallback callback){
    	if (act == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		Intent intent = new Intent(act, FZGPayResultActivity.class);
		intent.putExtra("orderId",orderId);
		intent.putExtra("pId",pId);
		intent.putExtra("pName",pName);
		intent.putExtra("money",money);
		intent.putExtra("extInfo",extInfo);
		intent.putExtra("ptype","alipay");

		FZGPayResultActivity.setPayCallback(callback);
		act.startActivity(intent);

	}
	
	//select_wxpay
	public static void fzg_payByWX(final Activity act, final String orderId, final String pId, final String pName, final String money, final String extInfo, PayCallback callback){
    	if (act == null ) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		Intent intent = new Intent(act, FZGPayResultActivity.class);
		intent.putExtra("orderId",orderId);
		intent.putExtra("pId",pId);
		intent.putExtra("pName",pName);
		intent.putExtra("money",money);
		intent.putExtra("extInfo",extInfo);
		intent.putExtra("ptype","wxpay");

		FZGPayResultActivity.setPayCallback(callback);
		act.startActivity(intent);
	}
	
	//select_union
	public static void fzg_payByUN(final Activity act, final String orderId, final String pId, final String pName, final String money, final String extInfo, PayCallback callback){
    	if (act == null) {
			throw new IllegalArgumentException("Parameter is null.");
		}
		Intent intent = new Intent(act, FZGPayResultActivity.class);
		intent.putExtra("orderId",orderId);
		intent.putExtra("pId",pId);
		intent.putExtra("pName",pName);
		intent.putExtra("money",money);
		intent.putExtra("extInfo",extInfo);
		intent.putExtra("ptype","union");

		FZGPayResultActivity.setPayCallback(callback);
		act.startActivity(intent);
	}
	
	/**
	 * Clears the token and login flag but not the stored account; switchAccount pairs it with
	 * setAccount(null).
	 */
	public static void resetSecureKey(){
		SDKConfig.TOKEN = "";
		isLogin = false;
	}
	
	/**
	 * A null ctx returns without touching isLogin. A null model clears all eight stored fields and
	 * logs out. Otherwise isLogin follows whether the token is empty.
	 */
	public static void setAccount(Context ctx,AccountModel obj) {
		if (ctx == null) {
			return;
		}
    	if(obj==null){
    		SPUtil.setSP(ctx,"KEY_USER_AG_ID","");
			SPUtil.setSP(ctx,"KEY_USER_AUTOKEY","");
			SPUtil.setSP(ctx,"KEY_USER_ACCOUNT","");
			SPUtil.setSP(ctx,"KEY_USER_TOKEN","");
			
			SPUtil.setSP(ctx,"KEY_USER_IS_AUTH","");
			SPUtil.setSP(ctx,"KEY_USER_ACC_TYPE","");
			SPUtil.setSP(ctx,"KEY_USER_GAME_ACODE_NEED","");

            SPUtil.setSP(ctx,"KEY_USER_IS_KID","");

    		isLogin = false;
		} else {
			SPUtil.setSP(ctx,"KEY_USER_AG_ID",obj.getAg_id());
			SPUtil.setSP(ctx,"KEY_USER_AUTOKEY",obj.getAutokey());
			SPUtil.setSP(ctx,"KEY_USER_ACCOUNT",obj.getAccount());
			SPUtil.setSP(ctx,"KEY_USER_TOKEN",obj.getToken());

			SPUtil.setSP(ctx,"KEY_USER_IS_AUTH",obj.getIs_auth());
			SPUtil.setSP(ctx,"KEY_USER_ACC_TYPE",obj.getAcc_type());
			SPUtil.setSP(ctx,"KEY_USER_GAME_ACODE_NEED",obj.getGame_acode_need());

            SPUtil.setSP(ctx,"KEY_USER_IS_KID",""+obj.getIs_kid());
			if(StringUtils.isNull(obj.getToken())){
				isLogin = false;
			}else{
				isLogin = true;
			}
		}
	}

	/**
	 * Returns null only for a null ctx. A logged-out user gets a model whose fields are empty
	 * strings.
	 */
	public static AccountModel getAccount(Context ctx) {
		if (ctx == null) {
			return null;
		}

		AccountModel account = new AccountModel();
		account.setAg_id(SPUtil.getSP(ctx, "KEY_USER_AG_ID", ""));
		account.setAutokey(SPUtil.getSP(ctx, "KEY_USER_AUTOKEY", ""));
		account.setAccount(SPUtil.getSP(ctx, "KEY_USER_ACCOUNT", ""));
		account.setToken(SPUtil.getSP(ctx, "KEY_USER_TOKEN", ""));

		account.setIs_auth(SPUtil.getSP(ctx, "KEY_USER_IS_AUTH", ""));
		account.setAcc_type(SPUtil.getSP(ctx, "KEY_USER_ACC_TYPE", ""));
		account.setGame_acode_need(SPUtil.getSP(ctx, "KEY_USER_GAME_ACODE_NEED", ""));

        account.setIs_kid(SPUtil.getSP(ctx, "KEY_USER_IS_KID", ""));

		return account;
	}
	
	public static boolean isLogined(){
		return isLogin;
	}
	
	/**
	 * Returns null when no config was ever stored, which the play-time code treats as LEVEL1.
	 */
	public static SdkConfigModel getSdkConfig(Context ctx){
		String config = SPUtil.getSP(ctx,"fzg_sdk_configs_json", "");
		if(!StringUtils.isNull(config)){
			SdkConfigModel mSdkConfigModel = ObjectMapper.bindModel(config, SdkConfigModel.class);
			return mSdkConfigModel;
		}
		return null;
	}
	
	/**
	 * Stores the raw config even when empty, but replaces the WeChat appid only when one is found,
	 * so an empty config keeps the previous appid.
	 */
	public static void setSdkConfig(Context ctx,String config){
    	if(ctx==null)return;
		
		SPUtil.setSP(ctx,"fzg_sdk_configs_json", config);
		if(!StringUtils.isNull(config)){
			String appid = JsonUtils.getValue(config, "android_game_conf");
			appid = JsonUtils.getValue(appid, "weixin");
			appid = JsonUtils.getValue(appid, "appid");
			if(!StringUtils.isNull(appid)){
				setWxAppid(appid);
			}
		}
	}
	
	/**
	 * Returns true when the stored config equals the given string, that is, when nothing changed.
	 */
	public static boolean isChangeSdkConfig(Context ctx,String config){
		String sdkConfig = SPUtil.getSP(ctx,"fzg_sdk_configs_json", "");
		return sdkConfig.equals(config);
	}
	/**
	 * Recomputes only while both sizes still hold the starting value 200.
	 */
	public static void checkLayoutWH(Context ctx){
		if(layoutW==200&&layoutH==200){
    		initLayoutWH(ctx);
    	}
	}
	/**
	 * Swaps the screen sides so that landscape has the long side as width and portrait has it as
	 * height, then sizes the layouts from the short side. Example: a 1080x2340 screen in landscape
	 * gives screenW 2340, screenH 1080, layoutW 1080*8/10 = 864 and layoutW2 972.
	 */
	public static void initLayoutWH(Context _ctx) {
		DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();		
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int widthPixels = dm.widthPixels;
		int heightPixels = dm.heightPixels;
		LogDebugger.info("initLayoutWH","widthPixels "+width + " heightPixels "+height + " "+AppScreenOrientation);
		
		screenW = width;
		screenH = height;
		
		_ctx.getResources().getDimensionPixelSize(ResourceUtil.getDimenId(_ctx, "fzg_root_margin_size"));
		
		int temp;
		int width2;
		int height2;
		if(SCREEN_LANDSCAPE.equals(AppScreenOrientation)){//landscape 横屏
			if (screenW < screenH) {
				temp = screenW;
				screenW = screenH;
				screenH = temp;
			}
	    	width = screenH*8/10;
	    	height = width;
	    	width2 = screenH*9/10;
    		height2 = width2;
		}else{
			if (screenH < screenW) {
				temp = screenH;
				screenH = screenW;
				screenW = temp;
			}
			width = screenW*8/10;
			height = width;
			width2 = screenW*9/10;
	    	height2 = width2;
		}

		layoutW = width;
    	layoutH = height;
		
    	layoutW2 = width2;
    	layoutH2 = height2;
    	
    	LogDebugger.info("initLayoutWH","layoutW "+layoutW + " layoutH "+layoutH + " "+AppScreenOrientation);
	}
	/**
	 * Plain concatenation with no separator; a null postStr returns baseUri unchanged.
	 */
	public static String getFullUri(String baseUri,String postStr){
		String fullUri = baseUri;
		if(postStr!=null){
			fullUri += postStr;
		}
		return fullUri;
	}
	
	public static String fzgGetChannel(Context ctx){
		return ManifestUtil.getChannelCode();
	}
	
	/**
	 * Only BaseResp results are forwarded, as a broadcast whose action is the package name plus
	 * ".action.ACTION_WXPAY". errCode is sent as a string, and errStr falls back to "".
	 */
	public static void fzgSendMsgWxPayResult(Context ctx, Object result){
		if (ctx == null || result==null) {
			return;
		}
		if(result instanceof BaseResp){
			BaseResp resp = (BaseResp) result;			
			String wxPayAction = ctx.getPackageName()+".action.ACTION_WXPAY";
			Intent intent = new Intent(wxPayAction);
			intent.putExtra("errCode", ""+resp.errCode);
			if(!StringUtils.isNull(resp.errStr)){
				intent.putExtra("errStr", ""+resp.errStr);
			}else{
				intent.putExtra("errStr", "");
			}

			BroadcastUtil.sendBroadcast(ctx, intent);
		}
	}

	public static String getWxAppid() {
		return wxAppid;
	}

	public static void setWxAppid(String wxAppid) {
		FZGSDK.wxAppid = wxAppid;
	}

	/**
	 * 适龄提示,addTime游戏添加游戏时长  秒
	 *
	 * @param ctx
	 * @param addTime
	 */
	public static String addGameTime(Activity ctx, int  addTime){
		LogDebugger.println("addGameTime " +(ctx==null)+" addTime "+addTime);
		if (ctx == null) {
			return "LEVEL1";
		} 
		String userId = SPUtil.getSP(ctx,"KEY_USER_AG_ID", "");
		LogDebugger.println("addGameTime "+ (ctx==null) +" userId " + userId);
		if(!isLogined() || StringUtils.isNull(userId)){
			return "LEVEL1";
		}
		addOnLineTime(ctx, addTime);
		return addOnLineTimeAll(ctx, addTime);
	}
	
	static String addOnLineTimeAll(Activity ctx, long addTime){
		if (ctx == null) {
			return "LEVEL1";
		} 
		SdkConfigModel mSdkConfigModel = getSdkConfig(ctx);
		if(mSdkConfigModel==null)return "LEVEL1";
		
		String is_auth = SPUtil.getSP(ctx,"KEY_USER_IS_AUTH", "");
        String is_kid = SPUtil.getSP(ctx,"KEY_USER_IS_KID", "");
		// This reduces to is_auth "1" with is_kid not "1": verified non-kid users always get
		// LEVEL1 and are not tracked.
		if("1".equals(is_auth) && !("1".equals(is_auth) && "1".equals(is_kid))){
			return "LEVEL1";
		}
		
		// When anti_addict_close is "1", it returns before any stored total is updated.
		String anti_addict_close = JsonUtils.getValue(mSdkConfigModel.getAnti_addict(), "anti_addict_close");//防沉迷关闭
		String userId = SPUtil.getSP(ctx,"KEY_USER_AG_ID", "");
		if (isLogined() && !StringUtils.isNull(userId)) {
			if ("1".equals(anti_addict_close)) {
				return "LEVEL1";
			}else{
				
				final String onlineTimeAll = SPUtil.getSP(ctx, "KEY_USER_ONLINE_TIME_ALL", "");	
	    			// The stored value is a JSON list of per-user records holding id, last (a
	    			// millisecond timestamp) and total (seconds).
	    			ArrayList<OnlineModel> onlineAlls = (ArrayList<OnlineModel>) ObjectMapper.bindModelList(onlineTimeAll, OnlineModel.class);
	    			OnlineModel mOnlineAll = null;
	    			boolean isExist = false;//从集合找有没有，累计统计保存在其中
	    			int i;
	    			int size = 0;
	    			if(onlineAlls!=null&&onlineAlls.size()>0){
	    				size = onlineAlls.size();
	    				// Linear search by user id; when no record matches, a fresh one with zero
	    				// totals is made.
	    				for(i=0;i<size && !isExist;i++){
	    					mOnlineAll = onlineAlls.get(i);
	    					if(userId.equals(mOnlineAll.getId())){
	    						isExist = true;
	    						break;
	    					}
	    				}
	    			}
	    			if(!isExist){
	    				mOnlineAll = new OnlineModel();
	    				mOnlineAll.setId(userId);
	    			}
	    			
	    			long last = StringUtils.str2Long(mOnlineAll.getLast(),0);
	    			long total = StringUtils.str2Long(mOnlineAll.getTotal(),0);
					long cha = 0;
					mOnlineAll.setLast(""+System.currentTimeMillis());
					if(last>0)cha = System.currentTimeMillis()-last;
	    			// The total restarts at addTime when more than 8 hours passed since the last
	    			// update, or when the new total would exceed 13 hours. Example: total 46700
	    			// plus addTime 200 gives 46900, which is over 46800, so the total becomes 200.
	    			if(cha>8*3600*1000 || total+addTime>13*3600){
	    				total = addTime;
	    				mOnlineAll.setTotal(""+addTime);
	    			}else{
	    				total += addTime;
		    			mOnlineAll.setTotal(""+total);
	    			}
	    			
	    			// Rebuilds the list with the current user first, then at most two other users
	    			// in stored order, so no more than three records are kept.
	    			String saveStr = "[";
	    			saveStr += mOnlineAll.getJsonStr();
	    			int count = 0;
	    			for(i=0;i<size && count<2;i++){
    					mOnlineAll = onlineAlls.get(i);
    					if(!userId.equals(mOnlineAll.getId())){
    						count++;
    						saveStr += ","+mOnlineAll.getJsonStr();
    					}
    				}
	    			
	    			saveStr += "]";
					LogDebugger.println("addOnLineTimeAll saveStr"+ saveStr);
					
					SPUtil.setSP(ctx, "KEY_USER_ONLINE_TIME_ALL", ""+saveStr);
	    			
					// Each full hour raises the level by one. Example: a total of 7300 seconds is
					// at least 7200 and under 10800, so LEVEL3; 18000 seconds or more gives FORCE.
					if(total<3600){
						return "LEVEL1";
					}else if(total<3600*2){
						return "LEVEL2";
					}else if(total<3600*3){
						return "LEVEL3";
					}else if(total<3600*4){
						return "LEVEL4";
					}else if(total<3600*5){
						return "LEVEL5";
					}else{
						return "FORCE";
					}
		}
		}else{
			return "LEVEL1";
		}
	}
	
	static void addOnLineTime(Activity ctx, int addTime){
		if (ctx == null) {
			return;
		} 
		String userId = SPUtil.getSP(ctx,"KEY_USER_AG_ID", "");
		if (isLogined() && !StringUtils.isNull(userId)) {
			// Session seconds since the last showLoginView, stored as a string.
			long total = StringUtils.str2Long(SPUtil.getSP(ctx, "KEY_USER_ONLINE_TIME", ""),0);
			total += addTime;
			SPUtil.setSP(ctx,"KEY_USER_ONLINE_TIME",""+total);
			
			//online_up_percent 部分玩家上报在线时间
			SdkConfigModel mSdkConfigModel = getSdkConfig(ctx);
			// Percentage of users whose time is reported, with 100 as the fallback when no config
			// is stored or the value cannot be parsed.
			int online_up_percent = 100;
			if(mSdkConfigModel!=null)
				online_up_percent = StringUtils.str2Int(JsonUtils.getValue(mSdkConfigModel.getAnti_addict(), "online_up_percent"),100);
			
			Random rand = new Random();
			int n = rand.nextInt(100);
			// The random draw is overwritten by the user id mod 100, so a given user is always in
			// or out of the reported group. Example: id 12345 gives 45, which is reported only
			// when the percentage is above 45.
			n = StringUtils.str2Int(SPUtil.getSP(ctx,"KEY_USER_AG_ID", ""),0);
			n = n%100;
			LogDebugger.println("addOnLineTime "+n+": "+online_up_percent);
			
			if(n<online_up_percent){
				//上传在线时间
				String pStr = "";
				try {
					JSONObject json = new JSONObject();
					json.put("token", SDKConfig.TOKEN);
					// onlineTime is the session total and timeSlot is this call's increment, both
					// in seconds.
					json.put("onlineTime", "" + total);
					json.put("timeSlot", "" + addTime);
					json.put("sysTime",""+System.currentTimeMillis()/1000);
					pStr = json.toString();
				} catch (Exception e) {
	
				}
	
				RequestExecutor.doAsync(new PostRequest(RequestConstant.getOnlineUrl(),""+pStr));
			}
			
		}
	}

}
