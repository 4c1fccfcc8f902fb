package com.fz.gamesdk.extend.network;

import com.fz.gamesdk.extend.util.LogDebugger;
import com.fz.gamesdk.extend.util.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POSTs a JSON body to the SDK server and reads its reply {status, msg, data}: onSuccess gets the
 * map when status is the success status, onFailure gets it otherwise, and onFailure(null) when
 * the server can't be reached or its reply can't be read. Both do nothing by default.
 */
public class PostRequest implements Runnable {
	public static final String STATUS_SUCCESS = "1";

	private static final int TIMEOUT_MS = 15000;

	private final String url;
	private final String body;

	public PostRequest(String url, String body) {
		this.url = url;
		this.body = body;
	}

	@Override
	public void run() {
		Map data = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(("" + body).getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) > 0) {
					reply.write(buffer, 0, len);
				}
			} finally {
				conn.disconnect();
			}
			String text = reply.toString("UTF-8");
			LogDebugger.info("PostRequest", url + " -> " + text);
			data = ObjectMapper.bindDataToMap(text);
		} catch (Exception e) {
			LogDebugger.exception(e);
		}
		if (data != null && STATUS_SUCCESS.equals(data.get("status"))) {
			onSuccess(data);
		} else {
			onFailure(data);
		}
	}

	protected void onSuccess(Map data) {
	}

	protected void onFailure(Map data) {
	}
}
