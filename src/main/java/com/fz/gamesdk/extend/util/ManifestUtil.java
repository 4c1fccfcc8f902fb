/*
 * Reads the channel code and the other game id and key from the app's manifest meta-data into
 * static fields, falling back to "ca001" for the channel and "" for the other two. It mirrors them
 * into the default SharedPreferences and then lets a channel found inside the installed apk, via
 * ReaderApk.init, set channelCode2. getChannelCode returns channelCode2 when it is set and
 * channelCode otherwise. The Context getters reload the statics from SharedPreferences, while the
 * no-argument getters return whatever init, a setter or a Context getter last stored.
 */
package com.fz.gamesdk.extend.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ManifestUtil {
	private static String channelCode = null;
	private static String channelCode2 = null;
	private static String versionCode = null;
	private static String otherGameId = null;
	private static String otherGameKey = null;

	public static void init(Context ctx) {
		// Logs whether ctx is null before the guard, so a skipped init shows up in the log.
		LogDebugger.println("initMarketCode1 " + (ctx == null));
		if (ctx == null) {
			return;
		}
		// 初始化渠道号
		initChannel(ctx);
		initVersionCode(ctx);
	}

	public static void initChannel(Context ctx) {
		// 初始化渠道号
		channelCode = getMetaData(ctx, "FZG_CHANNEL_CODE");
		otherGameId = getMetaData(ctx, "FZG_OTHER_GAME_ID");
		otherGameKey = getMetaData(ctx, "FZG_OTHER_GAME_KEY");
		if (StringUtils.isNull(channelCode)) {
			channelCode = "ca001";
		}
		if (StringUtils.isNull(otherGameId)) {
			otherGameId = "";
		}
		if (StringUtils.isNull(otherGameKey)) {
			otherGameKey = "";
		}
		// Persisting these lets the Context getters recover the values later without reparsing the
		// manifest.
		SPUtil.setSP(ctx, "FZG_CHANNEL_CODE", channelCode + "");
		SPUtil.setSP(ctx, "FZG_OTHER_GAME_ID", otherGameId + "");
		SPUtil.setSP(ctx, "FZG_OTHER_GAME_KEY", otherGameKey + "");
		// 渠道包: a META-INF/fzchannel..._X entry in the installed apk sets channel X.
		setChannelCode2(ReaderApk.init(ctx));
	}

	public static String initVersionCode(Context ctx) {
		// 初始化版本号
		if (!StringUtils.isNull(versionCode)) {
			return versionCode;
		}
		// getApkVersionCode yields 0 on failure, so versionCode becomes "0" rather than null.
		versionCode = "" + getApkVersionCode(ctx);
		if (versionCode == null) {
			return null;
		}
		return versionCode;
	}

	public static void setChannelCode2(String channel) {
		channelCode2 = channel;
	}

	public static void setChannelCode(String channel) {
		channelCode = channel;
	}

	/**
	 * Example: with channelCode "ca001" and channelCode2 "ca123", this returns "ca123"; with
	 * channelCode2 empty it returns "ca001".
	 */
	public static String getChannelCode() {
		if (!StringUtils.isNull(channelCode2)) {
			return channelCode2;
		}
		if (StringUtils.isNull(channelCode)) {
			channelCode = "ca001";
		}
		return channelCode;
	}

	/**
	 * <p>
	 * Title: getChannelCode
	 * </p>
	 * <p>
	 * Description: 从sp中读取渠道编码，当渠道编码为空将返回默认的渠道编码值ca001
	 * </p>
	 */
	public static String getChannelCode(Context ctx) {
		// 初始化渠道号
		channelCode2 = SPUtil.getSP(ctx, "FZG_CHANNEL_CODE2", "");
		// Both statics are overwritten from storage, so a stored empty channel still ends up as
		// "ca001" through getChannelCode().
		channelCode = SPUtil.getSP(ctx, "FZG_CHANNEL_CODE", "");
		return getChannelCode();
	}

	public static void setOtherGameId(String otherGameId) {
		ManifestUtil.otherGameId = otherGameId;
	}

	public static String getOtherGameId() {
		if (otherGameId == null) {
			return "";
		}
		return otherGameId;
	}

	/**
	 * <p>
	 * Title: getOtherGameId
	 * </p>
	 * <p>
	 * Description: 从sp中读取游戏ID，请在初始化后使用
	 * </p>
	 */
	public static String getOtherGameId(Context ctx) {
		// Overwrites the cached static; if nothing was stored yet, the result is "".
		otherGameId = SPUtil.getSP(ctx, "FZG_OTHER_GAME_ID", "");
		return otherGameId;
	}

	public static void setOtherGameKey(String otherGameKey) {
		ManifestUtil.otherGameKey = otherGameKey;
	}

	public static String getOtherGameKey() {
		if (otherGameKey == null) {
			return "";
		}
		return otherGameKey;
	}

	/**
	 * <p>
	 * Title: getOtherGameKey
	 * </p>
	 * <p>
	 * Description: 从sp中读取游戏key，请在初始化后使用
	 * </p>
	 */
	public static String getOtherGameKey(Context ctx) {
		otherGameKey = SPUtil.getSP(ctx, "FZG_OTHER_GAME_KEY", "");
		return otherGameKey;
	}

	/**
	 * Stays "" until initVersionCode has run.
	 */
	public static String getVersionCode() {
		if (versionCode == null) {
			return "";
		}
		return versionCode;
	}

	// 获取当前版本名称
	public static String getApkVersionName(Context ctx) {
		try {
			PackageManager packageManager = ctx.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
			return packInfo.versionName;
		} catch (Exception e) {
			return null;
		}
	}

	// 获取当前版本号
	public static int getApkVersionCode(Context ctx) {
		// Any failure, including a null ctx, reports 0.
		try {
			PackageManager packageManager = ctx.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
			return packInfo.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 获取AndroidManifest.xml中的ApplicationInfo的信息
	 * 
	 * @param context
	 * @param key
	 *            欲获取的信息在AndroidManifest.xml中ApplicationInfo的key
	 */
	public static String getMetaData(Context context, String key) {
		String result = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data, and the resulting
			// exception makes this return null; non-string values such as integers come back
			// through toString().
			Object value = ai.metaData.get(key);
			if (value != null) {
				result = value.toString();
			}
		} catch (Exception e) {
			return null;
		}
		return result;
	}
}
