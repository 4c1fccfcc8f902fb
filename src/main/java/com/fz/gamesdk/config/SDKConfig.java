/*
 * Holds the SDK's shared constants: preference key names, pay type codes, broadcast strings and a
 * set of directories on external storage that are fixed once when the class loads. APP_ID and
 * TOKEN are the only mutable fields, and this class never changes them from their empty start
 * values. addToken2Url reads TOKEN, so it must be assigned before that method can add anything.
 * The path helpers build per-app cache locations under Android/data on external storage, using
 * hashed names for cached URLs.
 */
package com.fz.gamesdk.config;

import android.content.Context;
import android.os.Environment;

import com.fz.gamesdk.extend.util.MD5Util;
import com.fz.gamesdk.extend.util.StringUtils;

import java.io.File;

public class SDKConfig {
	public static final String SDK_PAY_MANAGE_URL = "";
	public static String APP_ID = "";
	
	public static final String SP_KEY_DOWN_URL = "SP_KEY_DOWN_URL";
	public static final String SP_KEY_DOWN_TOKEN = "SP_KEY_DOWN_TOKEN";
	
	public static final String ACTION_WXPAY = ".action.ACTION_WXPAY";
	public static final String BROADCAST_UPDATE_UI = "fzg_BROADCAST_UPDATE_UI";
	
	public static final String PAY_TYPE_WX_WAP = "weixin_wap";
	public static final String PAY_TYPE_UN = "union";
	public static final String PAY_TYPE_ALI = "alipay";
	public static final String PAY_TYPE_WX = "wxpay";
	
	public static final String KEY_IS_AUTO_LOGIN = "KEY_IS_AUTO_LOGIN";
    public static final String KEY_SWITCH_FLAG = "KEY_SWITCH_FLAG";
    public static final String KEY_C2C_ISTUI = "KEY_C2C_ISTUI";
    public static final String KEY_USER_ACCOUNT = "KEY_USER_ACCOUNT";
    public static final String KEY_USER_LAST_ACCOUNT = "KEY_USER_LAST_ACCOUNT";
    public static final String KEY_USER_TOKEN = "KEY_USER_TOKEN";
    public static final String KEY_USER_USER_GAME_ID = "KEY_USER_USER_GAME_ID";
    public static final String KEY_USER_FACE = "KEY_USER_FACE";
    public static final String KEY_USER_NAME = "KEY_USER_NAME";
    public static final String KEY_USER_AUTOKEY = "KEY_USER_AUTOKEY";
    public static final String KEY_USER_AG_ID = "KEY_USER_AG_ID";
    public static final String KEY_USER_IS_KID = "KEY_USER_IS_KID";
    public static final String KEY_USER_IS_AUTH = "KEY_USER_IS_AUTH";
    public static final String KEY_USER_PHONE = "KEY_USER_PHONE";
    public static final String KEY_USER_ONLINE_TIME = "KEY_USER_ONLINE_TIME";
    public static final String KEY_USER_ONLINE_TIME_ALL = "KEY_USER_ONLINE_TIME_ALL";
    
    public static final String KEY_USER_ACC_TYPE = "KEY_USER_ACC_TYPE";
    public static final String KEY_USER_DIGITAL = "KEY_USER_DIGITAL";
    public static final String KEY_USER_GAME_ACODE_NEED = "KEY_USER_GAME_ACODE_NEED";
    public static final String KEY_ACTIVATED = "KEY_ACTIVATED";
    public static final String KEY_SDK_GAMEID = "KEY_SDK_GAMEID";
    public static final String KEY_SDK_APPID = "KEY_SDK_APPID";
    

    public static final String KEY_SDK_CONFIGS_JSON = "fzg_sdk_configs_json";
    public static final String KEY_GAME_AREA = "fzg_game_area";
    public static final String KEY_APK_MODIFIED_TIME = "fzg_apk_mtime";
    public static final String SHARE_ACCOUNT_FILENAME = "account";
	public static final String FZG_SDK = "FZG_SDK";
	public static final String FILE_SEPARATOR = "###";
	public static final File FILE_SDCARD;
	public static final File FILE_LOCAL;
	public static final File FILE_PIC_SCREENSHOT;//截屏存放
	public static final File FILE_DOWN;//下载
	public static final File FILE_PUSH;//推送
	public static final File FILE_PUSH_ID;
	public static final File FILE_PUSH_TOPICS;//推送
	public static final File FILE_PUSH_CONTENT;//推送
	public static final File FILE_SHOT_FILES;//截屏日志
	public static final File FILE_SHARE_USER;
	
	/**
	 * Session token read by addToken2Url; while it is empty, that method returns an empty string
	 * for every url.
	 */
	public static String TOKEN = "";
	
	static {
		// Runs once at class load, so the external storage root is read then and never refreshed.
		// FILE_PIC_SCREENSHOT sits directly under that root, while the other folders nest under
		// FILE_LOCAL, and the three push files nest under FILE_PUSH.
		FILE_SDCARD = Environment.getExternalStorageDirectory();
		FILE_LOCAL = new File(FILE_SDCARD, FZG_SDK);
		FILE_PIC_SCREENSHOT = new File(FILE_SDCARD, "download");
		FILE_DOWN = new File(FILE_LOCAL, "download");
		FILE_PUSH = new File(FILE_LOCAL, "pushfiles");
		FILE_PUSH_ID = new File(FILE_PUSH, "id");
		FILE_PUSH_TOPICS = new File(FILE_PUSH, "topics");
		FILE_PUSH_CONTENT = new File(FILE_PUSH, "content");
		FILE_SHOT_FILES = new File(FILE_LOCAL, "screenshot");
		FILE_SHARE_USER = new File(FILE_LOCAL, "user");
	}

	/**
	 * Builds <cache path><md5(aid)>/url/<md5(url)>, giving each aid its own folder and each URL a
	 * fixed-length file name. Returns an empty string when ctx is null or StringUtils.isNull flags
	 * aid or url, so callers have to check for that before opening a file.
	 */
	public static String getUrlCacheFileName(Context ctx, String aid, String url) {
		if (ctx == null || StringUtils.isNull(aid)
				|| StringUtils.isNull(url)) {
			return "";
		}
		return getCachePath(ctx) + MD5Util.md5(aid) + "/url/"
				+ MD5Util.md5(url);
	}

	public static String getCachePath(Context ctx) {
		if (ctx == null) {
			return "";
		}
		return getCachePath(ctx.getPackageName());
	}

	/**
	 * Example: package com.example.game gives <external root>/Android/data/com.example.game/cache/
	 * with a trailing slash, which getUrlCacheFileName relies on when it appends the hashed aid. A
	 * null name yields an empty string.
	 */
	public static String getCachePath(String pname) {
		if (pname == null) {
			return "";
		}
		return FILE_SDCARD.getAbsolutePath() + "/Android/data/" + pname
				+ "/cache/";
	}
	
	public static String addToken2Url(String url) {
        String newurl = "";
		if (!StringUtils.isNull(TOKEN) && !StringUtils.isNull(url)) {
			
            if (url.indexOf("token") < 0) {
                if (url.indexOf("?") < 0) {
                    newurl = url + "?token=" + TOKEN;
                } else {
                    newurl = url + "&token=" + TOKEN;
                }
            }
        }
        return newurl;
    }
}
