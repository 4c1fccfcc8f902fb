/*
 * Wraps the FZGSDK calls a game needs (registration, login, splash, payment, role info, account
 * switching, quit and user center) behind one lazily created shared instance. It also adds a few
 * calls of its own: a version-update check sent to the SDK server, a channel-code lookup and an
 * MD5 of a packaged file. registerGame should come first, because it runs FZExtendSDKConfig.init,
 * which loads the device ID, the stored game ID and the manifest data that getGameVersionInfo
 * later sends. The server domain is static state in FZExtendSDKConfig, switched by setSdkDomain
 * and read each time a request is built. Replies to the version check become a code, a message and
 * a map, and are handed to the callback on the main thread.
 */
package com.fz.gamesdk.extend;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.config.SDKConfig;
import com.fz.gamesdk.extend.callback.Callback;
import com.fz.gamesdk.extend.callback.InitCallback;
import com.fz.gamesdk.extend.callback.LoginCallback;
import com.fz.gamesdk.extend.callback.PayCallback;
import com.fz.gamesdk.extend.callback.QuitCallback;
import com.fz.gamesdk.extend.callback.SplashCallback;
import com.fz.gamesdk.extend.network.PostRequest;
import com.fz.gamesdk.extend.network.RequestExecutor;
import com.fz.gamesdk.extend.util.FileUtil;
import com.fz.gamesdk.extend.util.JsonUtils;
import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ManifestUtil;
import com.fz.gamesdk.extend.util.StringUtils;
import com.fz.gamesdk.model.SdkConfigModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FZExtendSDK {
    static FZExtendSDK sdk;
    public static final String SCREEN_PORTRAIT = "portrait";
    public static final String SCREEN_LANDSCAPE = "landscape";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FZExtendSDK getInstance() {
        if (sdk == null) {
            sdk = new FZExtendSDK();
        }
        return sdk;
    }

    boolean isLogin = false;

    public void applicationOnCreate(Application application) {

    }

    public void activityOnCreate(Activity act, Bundle state) {

    }

    public void activityOnNewIntent(Activity act, Intent intent) {

    }

    public void activityOnStart(Activity act) {
    }

    public void activityOnRestart(Activity act) {
    }

    public void activityOnResume(Activity act) {
    }

    public void activityOnPause(Activity act) {
    }

    public void activityOnStop(Activity act) {
    }

    public void activityOnDestroy(Activity act) {
    }

    public void activityOnActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
    }

    /**
     * 初始化并且注册游戏ID
     *
     * @param act
     * @param game_id
     */
    public void registerGame(Activity act, String game_id, String screenOrientation, InitCallback callback) {
        // Config init runs before registration so that screen size, device ID, stored game ID and
        // manifest data are loaded; getGameVersionInfo later reads the device ID and channel code
        // from this state.
        FZExtendSDKConfig.init(act);
        FZGSDK.fzgRegisterGame(act, game_id,screenOrientation, callback);
    }

    /**
     * 登录
     *
     * @param act
     */
    public void showLoginView(Activity act, LoginCallback callback) {
        FZGSDK.showLoginView(act, callback);
    }

    /**
     * Opens the same login view as showLoginView; both pass the callback straight to FZGSDK.
     */
    public void showLoginViewWx(Activity act, LoginCallback callback) {
        FZGSDK.showLoginView(act, callback);
    }

    public void showSplashView(Activity act, SplashCallback callback) {
        FZGSDK.showSplashView(act, callback);
    }

    /**
     * 支付
     *
     * @param act      //Activity
     * @param orderNo  //订单号
     * @param id       //商品ID
     * @param name     //商品名称
     * @param price    //商品金额
     * @param extParam //自定义额外参数
     * @param callback
     */
    public void showPayView(Activity act, String orderNo, String id, String name, String price, String extParam,
                            PayCallback callback) {
        FZGSDK.showPayView(act, orderNo, id, name, price, extParam, callback);
    }

    /**
     * 设置角色信息
     *
     * @param act                  Activity
     * @param roleId               角色id
     * @param roleName             角色名称
     * @param serviceAreaId        区服id
     * @param serviceAreaName      区服名称
     * @param actorLevel           角色等级
     */
    public void setRoleInfo(Activity act, String roleId, String roleName,
                            String serviceAreaId, String serviceAreaName, String actorLevel) {
        FZGSDK.setRoleInfo(act, roleId, roleName, serviceAreaId, serviceAreaName, actorLevel);
    }

    /**
     * 注册切换账号监听
     *
     * @param act
     * @param paramCallback
     */
    public void setSwitchAccountCallback(Activity act, Callback paramCallback) {
        FZGSDK.setSwitchAccountCallback(paramCallback);
    }

    /**
     * 切换账号
     *
     * @param act
     */
    public void switchAccount(Activity act) {
        FZGSDK.switchAccount(act);
    }


    public void showOutView(Activity act, QuitCallback callback) {
        FZGSDK.showOutView(act, callback);
    }

    /**
     * Hashes the file with the given name inside the app's native library directory when that
     * directory exists, and otherwise hashes the installed APK at sourceDir, ignoring filename. If
     * any step throws, the result stays "". The elapsed milliseconds are logged only when no
     * exception occurs.
     */
    public static String getFileMD5(Activity act, String filename) {
        String str = "";
        try {
            String path = act.getPackageManager().getApplicationInfo(act.getPackageName() + "", 0).nativeLibraryDir;
            File file = new File(path);
            long start = System.currentTimeMillis();
            if (file.exists()) {
                File mdFile = new File(file, filename);
                str = FileUtil.getFileMD5(mdFile);
            } else {
                String sourcePath = act.getPackageManager().getApplicationInfo(act.getPackageName() + "", 0).sourceDir;
                File sFile = new File(sourcePath);
                str = FileUtil.getFileMD5(sFile);
            }
            LogDebugger.println("getFileMD5共用时间：" + (System.currentTimeMillis() - start));
        } catch (Exception e1) {
        }
        return str;
    }


    /**
     * 增加游戏时长
     *
     * @param act
     * @return
     */
    public String addGameTime(Activity act, int gameTime) {
        return FZGSDK.addGameTime(act, gameTime);
    }

    /**
     * 微信支付回调
     *
     * @param act
     * @param resp
     */
    public void sendMsgWxPayResult(Activity act, Object resp) {
        FZGSDK.fzgSendMsgWxPayResult(act, resp);
    }

    /**
     * 获取微信支付APPID
     *
     * @param act
     * @return
     */
    public String getWxAppid(Activity act) {
        return FZGSDK.getWxAppid();
    }

    /**
     * 设置是否展示MI
     *
     * @param show
     */
    public void setShowMI(boolean show) {
        // The flag goes both to the public needMI field and to setMIShow, so code reading either
        // one sees the same value.
        FZGSDK.needMI = show;
        FZGSDK.setMIShow(show);
    }

    /**
     * SDK个人中心
     *
     * @param act
     */
    public void showUserCenter(Activity act) {
        // A null activity returns at once, and a missing SDK config also shows nothing.
        if (act == null) {
            return;
        }
        SdkConfigModel mSdkConfigModel = FZGSDK.getSdkConfig(act);
        if (mSdkConfigModel != null) {
            String mUcenterUrl = "" + mSdkConfigModel.getUcerter_url();
            // The user-center URL from the SDK config gets the login token added by
            // SDKConfig.addToken2Url before it opens in a web dialog titled with the
            // personal-center label.
            String url = SDKConfig.addToken2Url(mUcenterUrl);
            FZGSDK.showWebDialog(act, url, "个人中心");
        }
    }

    /**
     * 检测游戏版本更新
     *
     * @param act
     * @param callback
     */
    public void getGameVersionInfo(final Activity act, final Callback callback) {
        // Starts empty; if building the JSON throws, the request is still sent with this empty
        // body.
        String span = "";
        try {
            JSONObject object = new JSONObject();
            object.put("gameId", FZExtendSDKConfig.GAME_ID);
            object.put("channelCode", ManifestUtil.getChannelCode());
            object.put("deviceId", "" + FZExtendSDKConfig.getDeviceId());
            object.put("versionCode", "" + ManifestUtil.getApkVersionCode(act));
            // Seconds since the epoch as a string, for example 1234567 ms gives "1234".
            object.put("sysTime", "" + (System.currentTimeMillis() / 1000));
            span = object.toString();
        } catch (Exception e) {
        }
        // Posts to the current domain plus /sdk/basic/gversion. The URL is fixed when the request
        // is built, so a later setSdkDomain does not affect a request already created.
        PostRequest request = new PostRequest(getSdkDomain() + "/sdk/basic/gversion", span) {
            @Override
            protected void onSuccess(Map data) {
                // The reply's data entry is read as a JSON string, and four of its fields are
                // copied into the map under the keys the caller reads.
                final String dataStr = (String) data.get("data");
                if (!StringUtils.isNull(dataStr)) {
                    // Posting to the main looper makes the callback run on the main thread,
                    // whichever thread delivers the reply.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                Map<String, String> map = new HashMap<>();
                                map.put("needUpdate", JsonUtils.getValue(dataStr, "update_need"));
                                map.put("versionName", JsonUtils.getValue(dataStr, "version_name_last"));
                                map.put("versionDes", JsonUtils.getValue(dataStr, "version_des"));
                                map.put("downloadUrl", JsonUtils.getValue(dataStr, "download_url"));
                                // Code 0 with an empty message marks success; each map value is
                                // whatever JsonUtils.getValue returns for that field.
                                callback.callback(0, "", map);
                            }
                        }
                    });

                } else {
                    // A reply with no version data still answers the caller, as a failure.
                    onFailure(data);
                }
            }

            @Override
            protected void onFailure(Map data) {
                String msg1 = "";
                // The server's msg is used when it is present; a null reply map or an empty msg
                // falls back to a cannot-reach-server message.
                if (data != null && !StringUtils.isNull((String) data.get("msg"))) {
                    msg1 = (String) data.get("msg");
                } else {
                    msg1 = "无法连接服务器，请检查网络设置。";
                }
                final String msg = msg1;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Failure is code -1 with a null map, so callers must check the code
                            // before reading the map.
                            callback.callback(-1, msg + "", null);
                        }
                    }
                });
            }
        };
        // RequestExecutor.doAsync sends the request; the caller learns the result only through the
        // callback.
        RequestExecutor.doAsync(request);
    }

    /**
     * 获取渠道码
     *
     * @param act
     * @return
     */
    public String getChannelCode(Activity act) {
        // Reads the FZG_CHANNEL_CODE manifest meta-data; a missing or empty value gives the
        // default "ca001".
        String channel = ManifestUtil.getMetaData(act, FZExtendSDKConfig.KEY_CHANNEL_CODE);
        if (StringUtils.isNull(channel)) {
            channel = "ca001";
        }
        return channel;
    }

    public static void setSdkDomain(String domain) {
        // Only the exact string "test" selects the staging domain; any other value, null included,
        // selects release. The choice is static, so it applies to every later request from any
        // instance.
        if("test".equals(domain)){
            FZExtendSDKConfig.WEB_DOMAIN = FZExtendSDKConfig.WEB_DOMAIN_TEST;
        } else {
            FZExtendSDKConfig.WEB_DOMAIN = FZExtendSDKConfig.WEB_DOMAIN_RELEASE;
        }
    }

    public static String getSdkDomain() {
        return FZExtendSDKConfig.WEB_DOMAIN;
    }

    /**
     * Both of these return fixed answers: this build reports itself as the FZ SDK and never as the
     * YSDK channel.
     */
    public static boolean isYSDKChannel(){
        return false;
    }

    public static boolean isFzSDK(){
        return true;
    }
}
