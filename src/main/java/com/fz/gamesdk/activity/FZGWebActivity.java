/*
 * Opens a web page, adding the SDK token as a query parameter when the url's host is on a
 * whitelist. The whitelist holds a fixed host and the host of the SDK domain. initData fills the
 * whitelist before it reads the url, title, urlData and orientation from the intent. It then
 * passes the url through addUrlSuffix, which needs the whitelist already populated.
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

public class FZGWebActivity extends BasePayWebActivity {
    JSONArray Whitelists;
    @Override
    public void initData() {
        super.initData();
        if (Whitelists == null) {
            Whitelists = new JSONArray();
        }
        Whitelists.put("gamehost.example");
        Whitelists.put(Uri.parse(FZExtendSDK.getSdkDomain()).getHost());

        Intent intent = this.getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");

            url = addUrlSuffix(url);

            urlData = intent.getStringExtra("urlData");
            String screenOrientation = intent.getStringExtra("screenOrientation");
            if (!StringUtils.isNull(screenOrientation)) {
                setScreenOrientation(screenOrientation);
            }
        }
    }

    @Override
    public String addUrlSuffix(String u) {
        // A null or empty input gives an empty string, and urls not starting with http are
        // returned unchanged.
        if (StringUtils.isNull(u)) {
            return "";
        } else if (!u.startsWith("http")) {
            return "" + u;
        }
        String host = "";
        boolean isWhiteList = false;
        String newUrl = "" + u;
        try {
            // If parsing fails the host stays empty, so no token is added.
            URL mUrl = new URL(newUrl);
            host = mUrl.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Whitelists != null && !StringUtils.isNull(host)) {
            int size = Whitelists.length();
            // The loop stops at the first matching entry.
            for (int i = 0; i < size && !isWhiteList; i++) {
                String strItem = "";
                try {
                    strItem = (String) Whitelists.get(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtils.isNull(strItem) && isHostMatch(host, strItem)) {
                    isWhiteList = true;
                }
            }
        }
        if (isWhiteList && !StringUtils.isNull(SDKConfig.TOKEN)) {
            if (url.indexOf("token") < 0) {
                if (url.indexOf("?") < 0) {
                    newUrl = url + "?token=" + SDKConfig.TOKEN;
                } else {
                    newUrl = url + "&token=" + SDKConfig.TOKEN;
                }
            }
        }
        return newUrl;
    }

    /**
     * Case-insensitive check for an exact or subdomain match. a.example.com matches example.com,
     * but badexample.com does not, because the suffix must start with a dot.
     */
    private static boolean isHostMatch(String host, String domain) {
        String lowerHost = host.toLowerCase();
        String lowerDomain = domain.toLowerCase();
        if (lowerHost.equals(lowerDomain)) {
            return true;
        }
        return lowerHost.endsWith(lowerDomain.startsWith(".") ? lowerDomain : "." + lowerDomain);
    }
}
