/*
 * Reads a channel from a marker entry inside the installed apk. The archive is only scanned when
 * the apk file's last-modified time differs from the one stored under KEY_APK_MODIFIED_TIME.
 * Otherwise the channel stored under FZG_CHANNEL_CODE2 is returned unchanged. A new scan result is
 * stored and also pushed to ManifestUtil.setChannelCode2.
 */
package com.fz.gamesdk.extend.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ReaderApk implements Const {
	
	private static final String TAG = "ReaderApk";

	/**
	 * 定位到当前安装的apk,读取渠道
	 */
	public static String init(Context ctx) {
		if (ctx == null) {
			return "";
		}
		// Starting from the stored value lets an unchanged apk return it without unzipping.
		String channelCode2 = SPUtil.getSP(ctx, "FZG_CHANNEL_CODE2", "");
		try {
			File file = new File(ctx.getPackageManager().getApplicationInfo("" + ctx.getPackageName(), 0).sourceDir);
			if (file.exists()) {
				String mTime = SPUtil.getSP(ctx, "KEY_APK_MODIFIED_TIME", ""); // 上次读取渠道打包文件的时间
				LogDebugger.info(TAG," lastModified " + mTime);
				String lm = "" + file.lastModified();
				LogDebugger.info(TAG,"file " + file.getName() + " lastModified " + lm); // 这次读取渠道打包文件的时间
				// After an app update the timestamp changes, which triggers a rescan.
				if (!mTime.equals("" + lm)) {
					try {
						long time = System.currentTimeMillis();
						String channel = getChannelByUnzip(file.getAbsolutePath());
						LogDebugger.info(TAG,"getChannelByUnzip " + channel);
						// An empty scan result keeps the previously stored channel.
						if (!StringUtils.isNull(channel) && !channel.equals(channelCode2)) {
							channelCode2 = channel;
						}
						if (!StringUtils.isNull(channel)) {
							ManifestUtil.setChannelCode2(channel);
						}
						if (ctx != null) {
							SPUtil.setSP(ctx, "FZG_CHANNEL_CODE2", "" + channelCode2);
							// The timestamp is stored even when no channel was found, so the same
							// apk is not scanned again.
							SPUtil.setSP(ctx, "KEY_APK_MODIFIED_TIME", lm);
						} else {
							ManifestUtil.setChannelCode2(channelCode2);
						}
						LogDebugger.info(TAG,"\u83b7\u53d6\u6e20\u9053\u5171\u7528\u65f6\u95f4\uff1a" + (System.currentTimeMillis() - time));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channelCode2;
	}

	private static File getApkFile(String fullPathApkName) {
		File apk = null;
		if (fullPathApkName != null && fullPathApkName.length() > 0) {
			apk = new File(fullPathApkName);
		}
		return apk;
	}

	/**
	 * Accepts lengths 1 to 16 inclusive; null or "" fails.
	 */
	public static boolean isChannelLengthLegal(String channel) {
		if (channel != null) {
			int chLen = channel.length();

			if (chLen > 0 && chLen <= 16) {
				return true;
			}
		}

		return false;
	}

	public static boolean isChannelCharLegal(String channel) {
		if (channel != null) {
			int chLen = channel.length();
			for (int j = 0; j < chLen; j++) {
				char val = channel.charAt(j);
				if (!isCharLegal(val)) {
					return false;
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Only ASCII digits, letters and underscore pass.
	 */
	private static boolean isCharLegal(char val) {
		if (val >= '0' && val <= '9') {
			return true;
		}

		if (val >= 'a' && val <= 'z') {
			return true;
		}

		if (val >= 'A' && val <= 'Z') {
			return true;
		}

		if (val == '_') {
			return true;
		}

		return false;
	}

	// 渠道号取自apk中META-INF/fzchannel*条目名最后一个'_'之后的部分
	public static String getChannelByUnzip(String sourceDir) {
		ZipFile zipfile = null;
		String ret = "";
		String tip = "META-INF/fzchannel";
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				String entryName = entry.getName();
				// indexOf matches the marker anywhere in the name, and the first matching entry
				// wins.
				if (entryName.indexOf(tip) > -1) {
					ret = entryName;
					LogDebugger.info(TAG,"found channel " + ret);
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Example: "META-INF/fzchannel_ca123" gives "ca123"; when no entry matched, or the name
		// has no '_', the result is "".
		int start = ret.lastIndexOf("_");
		if (start > -1) {
			return ret.substring(start + 1);
		} else {
			return "";
		}
	}

}
