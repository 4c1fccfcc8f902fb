/*
 * Holds the SDK's process-wide settings as static fields (game ID, server domain, device ID, MAC
 * address, token and screen size) and fills them from a Context in init. init records the screen
 * size, using the real display size on tall screens, then loads the device ID, stored game ID and
 * MAC, and initialises ManifestUtil. Getters that take a Context load or refresh a value. The
 * no-argument getters only return what is already cached, so before init has run they give "".
 */
package com.fz.gamesdk.extend;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.fz.gamesdk.extend.util.IMEIUtil;
import com.fz.gamesdk.extend.util.ManifestUtil;
import com.fz.gamesdk.extend.util.PhoneUtils;
import com.fz.gamesdk.extend.util.SPUtil;
import com.fz.gamesdk.extend.util.StringUtils;

public class FZExtendSDKConfig {
    //游戏APPID
    public static String GAME_ID = "";

    //SDK版本号
    public static final String SDK_VERSION = "1.5.2";

    //渠道码
    public static final String KEY_CHANNEL_CODE = "FZG_CHANNEL_CODE";
    public static final String KEY_CHANNEL_CODE2 = "FZG_CHANNEL_CODE2";
    public static final String KEY_OTHER_GAME_ID = "FZG_OTHER_GAME_ID";
    public static final String KEY_OTHER_GAME_KEY = "FZG_OTHER_GAME_KEY";

    //WEB域名
    public static final String WEB_DOMAIN_RELEASE = "http://api.example";
    public static final String WEB_DOMAIN_TEST = "http://api-staging.example";
    /**
     * Changed at runtime by FZExtendSDK.setSdkDomain, and callers read whatever value is current
     * at that moment.
     */
    public static String WEB_DOMAIN = WEB_DOMAIN_RELEASE;

    //是否开启日志打印
    public static boolean showDebugLog = false;

    //是否开启崩溃上报
    public static final boolean sendReportWhenCrash = true;

    //设备ID
    public static String DEVICE_ID = "";
    //Mac
    public static String PHONE_MAC = "";

    public static String TOKEN = "";

    /**
     * Placeholders of 200 until init stores the measured size.
     */
    public static int screenW = 200;
    public static int screenH = 200;

    public static void init(Context _ctx) {
        if (_ctx == null) {
            return;
        }
        DisplayMetrics dm = _ctx.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // On tall screens the real display size is used, which counts system bars that
        // DisplayMetrics may leave out.
        if (isAllScreenDevice(_ctx)) {
            WindowManager wm = (WindowManager) _ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            width = point.x;
            height = point.y;
        }
        screenW = width;
        screenH = height;

        getDeviceId(_ctx);
        getGAMEID(_ctx);
        getPhoneMac(_ctx);
        ManifestUtil.init(_ctx);
    }

    public static String getPhoneMac(Context ctx) {
        if (ctx == null) {
            return "";
        }
        // Unlike the device ID, the MAC is looked up again on every call and overwrites the cached
        // value.
        PHONE_MAC = PhoneUtils.getMacAddressFromIp(ctx);
        return PHONE_MAC;
    }

    public static String getPhoneMac() {
        if (StringUtils.isNull(PHONE_MAC)) {
            return "";
        }
        return PHONE_MAC;
    }

    public static String getDeviceId(Context ctx) {
        if (ctx == null) {
            return "";
        }
        // The device ID is looked up only while the cache is empty, so after the first non-empty
        // result every call returns the same value.
        if (StringUtils.isNull(DEVICE_ID)) {
            DEVICE_ID = IMEIUtil.getDeviceIdAndroidId(ctx);
        }
        return DEVICE_ID;
    }

    public static String getDeviceId() {
        if (StringUtils.isNull(DEVICE_ID)) {
            return "";
        }
        return DEVICE_ID;
    }

    public static String getGAMEID() {
        return getGAMEID(null);
    }

    public static String getGAMEID(Context ctx) {
        // The stored game ID is read only when the in-memory one is empty and a Context is given;
        // getGAMEID() passes null and so never reads storage.
        if (StringUtils.isNull(GAME_ID)) {
            if (ctx != null) {
                GAME_ID = SPUtil.getSP(ctx, "KEY_SDK_GAMEID", "");
            }
        }
        return GAME_ID;
    }

    public static void setGAMEID(Context ctx, String gameid) {
        // An empty ID or a null Context leaves both memory and storage unchanged. Otherwise both
        // are written, so getGAMEID(ctx) can read the ID back from the same key.
        if (StringUtils.isNull(gameid)) {
            return;
        }
        if (ctx == null) {
            return;
        }
        GAME_ID = gameid;
        SPUtil.setSP(ctx, "KEY_SDK_GAMEID", gameid);
    }

    public static boolean isAllScreenDevice(Context ctx) {
        // Below Lollipop this always returns false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        boolean mIsAllScreenDevice = false;
        WindowManager windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            float width, height;
            // Orders the sides so the ratio is long over short in either orientation. For example,
            // 1080×2340 gives about 2.17 and counts as a tall screen, while 1080×1920 gives about
            // 1.78 and does not.
            if (point.x < point.y) {
                width = point.x;
                height = point.y;
            } else {
                width = point.y;
                height = point.x;
            }
            if (height / width >= 1.97f) {
                mIsAllScreenDevice = true;
            }
        }
        return mIsAllScreenDevice;
    }
}
