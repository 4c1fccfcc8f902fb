package com.fz.gamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;

import com.fz.gamesdk.config.SDKConfig;
import com.fz.gamesdk.extend.FZExtendSDKConfig;
import com.fz.gamesdk.extend.network.PostRequest;
import com.fz.gamesdk.extend.util.ObjectMapper;
import com.fz.gamesdk.model.AccountModel;
import com.fz.gamesdk.network.RequestConstant;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.ralnelor.shinomas.ShinoMas;

import standin.SdkServer;

/**
 * Starts the SDK server stand-in, points the SDK at it and gives a started activity; the SDK's
 * static state is reset between tests.
 */
public abstract class SdkTestSupport {
	protected SdkServer server;
	protected Activity act;

	@Before
	public void startServer() throws Exception {
		server = new SdkServer();
		FZExtendSDKConfig.WEB_DOMAIN = server.url();
		FZGSDK.isLogin = false;
		FZGSDK.isRegister = false;
		FZGSDK.needMI = true;
		FZGSDK.fzg_switch_callback = null;
		SDKConfig.TOKEN = "";
		act = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
		FZExtendSDKConfig.WEB_DOMAIN = FZExtendSDKConfig.WEB_DOMAIN_RELEASE;
	}

	/** ShinoMas started as Android starts a launcher activity. */
	public static ActivityController<ShinoMas> launchShinoMas(Context context) {
		return Robolectric.buildActivity(ShinoMas.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
	}

	/** Runs the main looper until the condition holds (the SDK's requests run on workers). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The contrast ratio of two colours (WCAG): 1 for one colour, 21 for black on white. */
	public static double contrast(int a, int b) {
		float la = Color.luminance(a), lb = Color.luminance(b);
		return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
	}

	/** Logs in at the stand-in as a new account and stores it as the login screen does. */
	protected AccountModel loginAs(String name, String pass) {
		server.addAccount(name, pass);
		final AccountModel[] account = new AccountModel[1];
		new PostRequest(RequestConstant.getLoginUrl(), "{\"account\":\"" + name + "\",\"pass\":\"" + pass + "\"}") {
			@Override
			protected void onSuccess(Map data) {
				account[0] = ObjectMapper.bindModel((String) data.get("data"), AccountModel.class);
			}
		}.run();
		FZGSDK.setAccount(act, account[0]);
		SDKConfig.TOKEN = account[0].getToken();
		return account[0];
	}
}
