/*
 * Robolectric tests of the game SDK's core calls against a local test server. They cover
 * registering the game and caching its config, reporting init failures, the version check, the
 * anti-addiction play-time levels, role info, account switching, channel lookup and the crash
 * handler. Each test inherits from SdkTestSupport a fresh server, a started activity and reset
 * static SDK state. The SDK's requests run on worker threads, so the tests block in waitFor until
 * a callback has fired or the server has logged a request.
 */
package com.fz.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.fz.gamesdk.config.SDKConfig;
import com.fz.gamesdk.extend.FZExtendSDK;
import com.fz.gamesdk.extend.callback.Callback;
import com.fz.gamesdk.extend.callback.InitCallback;
import com.fz.gamesdk.extend.util.JsonUtils;
import com.fz.gamesdk.extend.util.ManifestUtil;
import com.fz.gamesdk.extend.util.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkCoreTest extends SdkTestSupport {

	/**
	 * Calls registerGame and blocks until either callback has set the result, then returns
	 * "success" or "failed". waitFor fails the test after 10 seconds if neither callback fires.
	 */
	private String register() {
		final AtomicReference<String> result = new AtomicReference<>();
		FZExtendSDK.getInstance().registerGame(act, "1004", "landscape", new InitCallback() {
			@Override
			public void onSuccess() {
				result.set("success");
			}

			@Override
			public void onFailed() {
				result.set("failed");
			}
		});
		waitFor(() -> result.get() != null);
		return result.get();
	}

	@Test
	public void registerCachesTheConfigAndReportsSuccess() throws Exception {
		assertEquals("success", register());
		JSONObject init = server.requests("/sdk/basic/init").get(0);
		assertEquals("1004", init.getString("game_id"));
		// The config that init fetched is now what FZGSDK returns for this context.
		assertEquals(server.config().getString("ucerter_url"), FZGSDK.getSdkConfig(act).getUcerter_url());
		assertEquals("wxstandin0001", FZGSDK.getWxAppid());
	}

	@Test
	public void initFailuresReportToLogerrorThenFail() {
		// An init reply of "1" with empty message and data fails registration without sending a
		// logerror report. The "0" reply below also fails, but it is reported.
		server.answerNext("/sdk/basic/init", "1", "", "");
		assertEquals("failed", register());
		assertTrue(server.requests("/sdk/basic/logerror").isEmpty());

		server.answerNext("/sdk/basic/init", "0", "game closed", "");
		assertEquals("failed", register());
		// The report is sent on a worker, hence the wait. Its error text embeds the server message
		// as msg=....
		waitFor(() -> !server.requests("/sdk/basic/logerror").isEmpty());
		assertTrue(server.requests("/sdk/basic/logerror").get(0).optString("error").contains("msg=game closed"));

		// With the server stopped the request itself fails, and registration still reports
		// failure.
		server.stop();
		assertEquals("failed", register());
	}

	@Test
	public void gameVersionCheckAnswersFromTheServer() {
		final AtomicReference<Object[]> answer = new AtomicReference<>();
		Callback callback = new Callback() {
			@Override
			public void callback(int code, String msg, Map<String, String> data) {
				answer.set(new Object[] { code, msg, data });
			}
		};
		// With the latest version code at 30, the check answers code 0, needUpdate "1" and the
		// server's download URL.
		server.setLatestVersionCode(30);
		FZExtendSDK.getInstance().getGameVersionInfo(act, callback);
		waitFor(() -> answer.get() != null);
		assertEquals(0, answer.get()[0]);
		Map<?, ?> data = (Map<?, ?>) answer.get()[2];
		assertEquals("1", data.get("needUpdate"));
		assertEquals(server.url() + "/download/game.apk", data.get("downloadUrl"));

		// Cleared so that the wait below sees only the second answer.
		answer.set(null);
		// A "0" reply from gversion reaches the callback as code -1, with the server's message
		// passed through.
		server.answerNext("/sdk/basic/gversion", "0", "no such game", "");
		FZExtendSDK.getInstance().getGameVersionInfo(act, callback);
		waitFor(() -> answer.get() != null);
		assertEquals(-1, answer.get()[0]);
		assertEquals("no such game", answer.get()[1]);
	}

	@Test
	public void gameTimeLevelsFollowTheRollingTotal() throws Exception {
		// The time levels follow the cached config, so the config is stored before any time is
		// added.
		FZGSDK.setSdkConfig(act, server.config().toString());
		// These 600 seconds come before login and are not counted in the user's total: 3599 below
		// stays LEVEL1, and one more second, 3600 in all, gives LEVEL2.
		assertEquals("LEVEL1", FZExtendSDK.getInstance().addGameTime(act, 600));
		loginAs("13800000001", "pw1");
		assertEquals("LEVEL1", FZExtendSDK.getInstance().addGameTime(act, 3599));
		assertEquals("LEVEL2", FZExtendSDK.getInstance().addGameTime(act, 1));
		// Three more hours make 14400 s, which gives LEVEL5. One more hour makes 18000 s, which
		// gives FORCE.
		assertEquals("LEVEL5", FZExtendSDK.getInstance().addGameTime(act, 3 * 3600));
		assertEquals("FORCE", FZExtendSDK.getInstance().addGameTime(act, 3600));
		// past 13 hours the total restarts at this addition
		assertEquals("FORCE", FZExtendSDK.getInstance().addGameTime(act, 28000));
		// The total was 18000 + 28000 = 46000. Adding 900 makes 46900, which is past 13 hours
		// (46800 s), so the total restarts at 900 and the level drops to LEVEL1.
		assertEquals("LEVEL1", FZExtendSDK.getInstance().addGameTime(act, 900));
		// The six logged-in calls each send an online report. The sixth carries the total reached
		// before the restart, 46900, with the 900 s slot and the current token.
		waitFor(() -> server.requests("/sdk/acc/online").size() == 6);
		JSONObject online = server.requests("/sdk/acc/online").get(5);
		assertEquals("" + (18000 + 28000 + 900), online.getString("onlineTime"));
		assertEquals("900", online.getString("timeSlot"));
		assertEquals(SDKConfig.TOKEN, online.getString("token"));
	}

	@Test
	public void gameTimeRestartsAfterEightHoursAway() {
		FZGSDK.setSdkConfig(act, server.config().toString());
		String userId = loginAs("13800000002", "pw").getAg_id();
		// A record whose last play was nine hours ago holds 14000 s. It is treated as a fresh
		// start, so 60 s gives LEVEL1 instead of a level built on 14000 s.
		long nineHoursAgo = System.currentTimeMillis() - 9 * 3600 * 1000L;
		// The stored record is a JSON array of {id, last in milliseconds, total in seconds}, with
		// every value a string.
		SPUtil.setSP(act, "KEY_USER_ONLINE_TIME_ALL",
				"[{\"id\":\"" + userId + "\",\"last\":\"" + nineHoursAgo + "\",\"total\":\"14000\"}]");
		assertEquals("LEVEL1", FZExtendSDK.getInstance().addGameTime(act, 60));
	}

	@Test
	public void gameTimeIsFreeForAdultsAndWhenAntiAddictionIsOff() throws Exception {
		loginAs("13800000003", "pw");
		// With anti_addict_close "1", six hours still give LEVEL1.
		server.config().getJSONObject("anti_addict").put("anti_addict_close", "1");
		FZGSDK.setSdkConfig(act, server.config().toString());
		assertEquals("LEVEL1", FZExtendSDK.getInstance().addGameTime(act, 6 * 3600));

		server.config().getJSONObject("anti_addict").put("anti_addict_close", "0");
		FZGSDK.setSdkConfig(act, server.config().toString());
		// An authenticated user with KEY_USER_IS_KID "2" stays at LEVEL1 after six hours. With
		// "1", the same six hours give FORCE.
		SPUtil.setSP(act, "KEY_USER_IS_AUTH", "1");
		SPUtil.setSP(act, "KEY_USER_IS_KID", "2");
		assertEquals("LEVEL1", FZExtendSDK.getInstance().addGameTime(act, 6 * 3600));
		SPUtil.setSP(act, "KEY_USER_IS_KID", "1");
		assertEquals("FORCE", FZExtendSDK.getInstance().addGameTime(act, 6 * 3600));
	}

	@Test
	public void gameTimeKeepsAtMostThreeUsers() {
		FZGSDK.setSdkConfig(act, server.config().toString());
		// Four users log in in turn, each adding 60*i seconds. Only three records are kept, and
		// the first in the array holds 240 s, which is the fourth user's, so the newest record
		// comes first.
		for (int i = 1; i <= 4; i++) {
			loginAs("1380000001" + i, "pw");
			FZExtendSDK.getInstance().addGameTime(act, 60 * i);
		}
		String all = SPUtil.getSP(act, "KEY_USER_ONLINE_TIME_ALL", "");
		List<?> users = com.fz.gamesdk.extend.util.ObjectMapper.bindModelList(all, com.fz.gamesdk.model.OnlineModel.class);
		assertEquals(3, users.size());
		assertEquals("240", JsonUtils.getValue(all.substring(1, all.indexOf('}') + 1), "total"));
	}

	@Test
	public void roleInfoIsSentOnlyWithATokenAndNullsReplaced() throws Exception {
		// Before any login there is no token, so this call sends nothing. Only the call after
		// login reaches setarea.
		FZExtendSDK.getInstance().setRoleInfo(act, "r1", "hero", "1", "1", "5");
		loginAs("13800000004", "pw");
		// Null arguments are replaced before sending: roleName goes out empty, while roleId and
		// roleLevel go out as "1".
		FZExtendSDK.getInstance().setRoleInfo(act, null, null, null, null, null);
		waitFor(() -> server.requests("/sdk/acc/setarea").size() == 1);
		JSONObject area = server.requests("/sdk/acc/setarea").get(0);
		assertEquals(SDKConfig.TOKEN, area.getString("token"));
		assertEquals("1", area.getString("roleId"));
		assertEquals("", area.getString("roleName"));
		assertEquals("1", area.getString("roleLevel"));
	}

	@Test
	public void switchAccountLogsOutAndCallsTheSwitchCallback() throws Exception {
		final String token = loginAs("13800000005", "pw").getToken();
		final AtomicReference<Integer> switched = new AtomicReference<>();
		FZExtendSDK.getInstance().setSwitchAccountCallback(act, new Callback() {
			@Override
			public void callback(int code, String msg, Map<String, String> data) {
				switched.set(code);
			}
		});
		// The switch callback runs at once with code 0, and the login flag, the stored token and
		// SDKConfig.TOKEN are cleared before switchAccount returns. Only the logout request, which
		// carries the old token, is sent on a worker.
		FZExtendSDK.getInstance().switchAccount(act);
		assertEquals(Integer.valueOf(0), switched.get());
		assertFalse(FZGSDK.isLogined());
		assertEquals("", FZGSDK.getAccount(act).getToken());
		assertEquals("", SDKConfig.TOKEN);
		waitFor(() -> server.requests("/sdk/acc/logout").size() == 1);
		assertEquals(token, server.requests("/sdk/acc/logout").get(0).getString("token"));
		assertEquals("", server.account("13800000005").getString("token"));
	}

	@Test
	public void channelComesFromTheManifestOrTheApkEntry() throws Exception {
		// The package info is edited in place, so each later initChannel sees the changes.
		PackageInfo info = shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName());
		// With no manifest entry and the cached code cleared, initChannel yields ca001.
		info.applicationInfo.metaData.remove("FZG_CHANNEL_CODE");
		ManifestUtil.setChannelCode2(null);
		ManifestUtil.initChannel(act);
		assertEquals("ca001", ManifestUtil.getChannelCode());

		// A manifest value replaces that result.
		info.applicationInfo.metaData.putString("FZG_CHANNEL_CODE", "cb123");
		ManifestUtil.initChannel(act);
		assertEquals("cb123", ManifestUtil.getChannelCode());
		assertEquals("cb123", FZExtendSDK.getInstance().getChannelCode(act));

		// An APK at sourceDir with a META-INF entry named fzchannel_1_cc777 wins over the
		// manifest, and cc777 is taken from the entry name.
		File apk = File.createTempFile("channel", ".apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("META-INF/fzchannel_1_cc777"));
			zip.closeEntry();
		}
		info.applicationInfo.sourceDir = apk.getAbsolutePath();
		ManifestUtil.initChannel(act);
		assertEquals("cc777", ManifestUtil.getChannelCode());
		assertEquals("cc777", FZGSDK.fzgGetChannel(act));
		// Clears the cached channel so later tests read it afresh.
		ManifestUtil.setChannelCode2(null);
	}

	@Test
	public void uncaughtExceptionIsReportedAndHandedOn() {
		final AtomicReference<Throwable> handedOn = new AtomicReference<>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Installed before registration, so the handler the SDK sets during registration has this
		// one to pass the exception on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
		try {
			register();
			RuntimeException crash = new IllegalStateException("engine crashed");
			// The SDK's handler records a logerror report holding the message and vcode "28", then
			// hands the same exception to the earlier handler. The report is already logged when
			// this call returns, so no wait is needed.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertSame(crash, handedOn.get());
			List<JSONObject> reports = server.requests("/sdk/basic/logerror");
			assertEquals(1, reports.size());
			assertTrue(reports.get(0).optString("error").contains("engine crashed"));
			assertEquals("28", reports.get(0).optString("vcode"));
		} finally {
			// Restores the JVM-wide handler so that later tests are unaffected.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
