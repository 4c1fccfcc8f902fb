package com.fz.gamesdk.extend.util;

import android.content.Context;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;

import org.json.JSONObject;

public class PhoneUtils {

	/**
	 * The hardware address of the first network interface that has one (wlan0 on a phone), as
	 * aa:bb:cc:dd:ee:ff; "" when there is none.
	 */
	public static String getMacAddressFromIp(Context ctx) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = ni.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					sb.append(String.format("%02x", b & 0xff));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			LogDebugger.exception(e);
		}
		return "";
	}

	/**
	 * The device facts a page asks for, as JSON.
	 */
	public static String getPhoneInfo(Context ctx) {
		try {
			JSONObject json = new JSONObject();
			json.put("brand", "" + Build.BRAND);
			json.put("model", "" + Build.MODEL);
			json.put("os_version", "" + Build.VERSION.RELEASE);
			json.put("sdk_int", "" + Build.VERSION.SDK_INT);
			json.put("device_id", IMEIUtil.getDeviceIdAndroidId(ctx));
			json.put("mac", getMacAddressFromIp(ctx));
			return json.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
