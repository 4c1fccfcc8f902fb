package com.fz.gamesdk.extend.util;

import com.fz.gamesdk.extend.network.PostRequest;
import com.fz.gamesdk.network.RequestConstant;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * The default uncaught-exception handler: reports the crash to the error URL, then hands it on to
 * the handler that was there before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static ExceptionHandler instance;
	private Thread.UncaughtExceptionHandler previous;

	public static synchronized ExceptionHandler getInstance() {
		if (instance == null) {
			instance = new ExceptionHandler();
		}
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != instance) {
			instance.previous = current;
		}
		return instance;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		String pStr = "";
		try {
			JSONObject obj = new JSONObject();
			obj.put("vcode", "" + ManifestUtil.getVersionCode());
			obj.put("error", "" + trace);
			obj.put("sysTime", "" + System.currentTimeMillis() / 1000);
			pStr = obj.toString();
		} catch (Exception e) {
		}
		// Sent on this thread: the process may end as soon as the handler returns.
		new PostRequest(RequestConstant.getErrorUrl(), pStr).run();
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
