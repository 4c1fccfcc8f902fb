package com.fz.gamesdk.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fz.gamesdk.extend.util.StringUtils;

/**
 * A full-screen page of the SDK: loads url in the layout's WebView (fzg_web_show) and puts itself
 * into the page as "fzgamejs", so its subclasses' @JavascriptInterface methods are reachable.
 */
public class BaseWebActivity extends BaseActivity {
	public String url = "";
	public String title = "";
	public String urlData = "";

	protected WebView mWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isFullActivity = true;
		super.onCreate(savedInstanceState);
		initData();

		TextView titleView = (TextView) findViewById(getRId("fzg_web_txt_title"));
		if (titleView != null && !StringUtils.isNull(title)) {
			titleView.setText(title);
		}
		View back = findViewById(getRId("fzg_web_plate_left"));
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doBack();
				}
			});
		}
		View close = findViewById(getRId("fzg_web_plate_right"));
		if (close != null) {
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeWeb();
				}
			});
		}

		mWebView = (WebView) findViewById(getRId("fzg_web_show"));
		WebSettings webSetting = mWebView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setSaveFormData(false);
		mWebView.addJavascriptInterface(this, "fzgamejs");
		mWebView.setWebViewClient(new WebViewClient());
		if (!StringUtils.isNull(urlData)) {
			mWebView.postUrl(url, urlData.getBytes());
		} else {
			mWebView.loadUrl(url);
		}
	}

	/**
	 * Reads what the page needs (url, title, urlData) before the page is loaded.
	 */
	public void initData() {
	}

	/**
	 * The url as it is loaded; subclasses add the token for their own hosts.
	 */
	public String addUrlSuffix(String u) {
		return u;
	}

	@Override
	protected void doBack() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			closeWeb();
		}
	}

	@JavascriptInterface
	public void closeWeb() {
		finish();
	}
}
