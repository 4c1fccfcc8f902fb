/*
 * Opens a payment web page from an Intent and appends the SDK token to its URL when the host is
 * allowed. initData builds the allowed host list from a fixed domain and the SDK domain's host,
 * then passes the Intent url through addUrlSuffix. isHostInDomain accepts the domain itself or any
 * subdomain of it.
 */
package com.fz.gamesdk.activity;

import android.content.Intent;
import android.net.Uri;

import com.fz.gamesdk.base.BasePayWebActivity;
import com.fz.gamesdk.config.SDKConfig;
import com.fz.gamesdk.extend.FZExtendSDK;
import com.fz.gamesdk.extend.util.StringUtils;

import java.net.URL;

import org.json.JSONArray;

public class FZGPayWebActivity extends BasePayWebActivity {

	JSONArray Whitelists ;

	@Override
	public void initData() {
		super.initData();
		if(Whitelists == null)
			Whitelists = new JSONArray();
		Whitelists.put("paysdk.example");
		// Takes only the host of the SDK domain, so its subdomains match as well.
		Whitelists.put(Uri.parse(FZExtendSDK.getSdkDomain()).getHost());
		Intent intent = getIntent();
		if (intent != null) {
			orderData = intent.getStringExtra("orderData");
			url = intent.getStringExtra("url");
			// initData sets the url field just before this call, so the field that addUrlSuffix
			// reads holds the same string as its argument here.
			url = addUrlSuffix(url);
		}

	}

	
	@Override
	public String addUrlSuffix(String u) {
		String newUrl = ""+u;
		String host = "";
		// A URL that cannot be parsed leaves host empty, so it is returned unchanged with no
		// token.
		try {
			URL mUrl = new URL(newUrl);
			host = mUrl.getHost();
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean isWhiteList = false;
		if (Whitelists != null && !StringUtils.isNull(host)) {
			int size = Whitelists.length();
			for (int i = 0; i < size; i++) {
				if (isWhiteList) {
					break;
				}
				String whiteUrl = "";
				try {
					whiteUrl = (String) Whitelists.get(i);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!StringUtils.isNull(whiteUrl)
						&& isHostInDomain(host, whiteUrl)) {
					isWhiteList = true;
				}
			}

		}
		if (isWhiteList) {
			if (url.indexOf("token") < 0) {//添加token号
				if(url.indexOf("?") < 0){
					newUrl = url + "?token=" + SDKConfig.TOKEN;
				}else{
					newUrl = url + "&token=" + SDKConfig.TOKEN;
				}
			}
		}
		return newUrl;
	}

	private static boolean isHostInDomain(String host, String domain) {
		String h = host.toLowerCase();
		String d = domain.toLowerCase();
		// The leading dot stops a host that only ends with the same letters from matching, e.g.
		// "pay.a.com" matches "a.com" but "xa.com" does not; both sides are compared in lower
		// case.
		return h.equals(d) || h.endsWith("." + d);
	}

}
