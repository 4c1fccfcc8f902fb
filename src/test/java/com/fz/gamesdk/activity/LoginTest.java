/*
 * Drives the SDK's login activity through its screens under Robolectric. The game activity is
 * launched, a login call asks it to start FZGLoginActivity, and the test builds that activity from
 * the recorded intent, then types into and clicks views it finds by resource name. Requests go to
 * the test server on workers, so the helpers wait on the server's request log, on the wait overlay
 * being hidden, or on the activity finishing after the welcome toast's delay. The tests cover
 * password, automatic and guest login, account history, phone and email registration, password
 * reset, the activation and real-name gates, the agreement page and the already-logged-in
 * shortcut.
 */
package com.fz.gamesdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.SdkTestSupport;
import com.fz.gamesdk.config.SDKConfig;
import com.fz.gamesdk.extend.FZExtendSDK;
import com.fz.gamesdk.extend.callback.LoginCallback;
import com.fz.gamesdk.mi.MIViewManager;

import dalnorix.CFZSDK;
import dalnorix.WrapJNI;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import jp.ralnelor.shinomas.ShinoMas;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The login screens, opened as the game opens them, against the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SdkTestSupport {
	ShinoMas game;
	FZGLoginActivity login;
	/**
	 * Holds the code, message and data of the last login callback. Tests set it back to null
	 * before a second login.
	 */
	final AtomicReference<Object[]> result = new AtomicReference<>();

	@Before
	public void launchGame() {
		// Each test starts once the SDK config fetched on launch is cached. The stored account is
		// then cleared so that the account screen shows instead of auto-login.
		game = launchShinoMas(act).get();
		waitFor(() -> FZGSDK.getSdkConfig(game) != null);
		FZGSDK.setAccount(game, null);
	}

	/** The login screen the game's call started. */
	FZGLoginActivity open(LoginCallback callback) {
		// A null callback goes through the engine's entry point, CFZSDK.showLoginView, instead of
		// the Java API. Robolectric only records the start, so either way the activity is built
		// here from the intent the game tried to start.
		if (callback == null) {
			CFZSDK.showLoginView();
		} else {
			FZExtendSDK.getInstance().showLoginView(game, callback);
		}
		Intent intent = shadowOf(game).getNextStartedActivity();
		login = Robolectric.buildActivity(FZGLoginActivity.class, intent).setup().get();
		// Runs the posted UI work so the first screen is set up before any view is read.
		idle();
		return login;
	}

	FZGLoginActivity open() {
		return open(new LoginCallback() {
			@Override
			public void callback(int code, String msg, Map<String, String> data) {
				result.set(new Object[] { code, msg, data });
			}
		});
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	View view(String name) {
		// getIdentifier gives 0 for an unknown name, and findViewById then returns null, so a
		// misspelt name fails in the caller.
		return login.findViewById(login.getResources().getIdentifier(name, "id", login.getPackageName()));
	}

	boolean shown(String plate) {
		return view(plate).getVisibility() == View.VISIBLE;
	}

	void type(String edit, String text) {
		((TextView) view(edit)).setText(text);
	}

	void click(String name) {
		// performClick returns false when the view has no click listener, and the assertion then
		// fails with the view's name.
		assertTrue(name, view(name).performClick());
		idle();
	}

	/** Waits for the n-th request to path and for its reply to be handled (the wait overlay gone). */
	void waitRequests(String path, int n) {
		waitFor(() -> {
			idle();
			// The overlay is the parent of fzg_txt_bar. A request count of n is not enough,
			// because the reply is handled later on the main thread.
			return server.requests(path).size() >= n && ((View) view("fzg_txt_bar").getParent()).getVisibility() != View.VISIBLE;
		});
	}

	/** Lets the welcome toast's delay run out, as the login finishes. */
	void finishLogin() {
		waitFor(() -> {
			// Advances the main looper's clock 500 ms per round so that the delayed finish after
			// the welcome toast runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return login.isFinishing();
		});
	}

	void waitShown(String plate) {
		waitFor(() -> shown(plate));
	}

	/** The text of the SDK's toast in the screen's window. */
	String toast() {
		idle();
		// The SDK's toast is a view added to the window manager, so it is searched for among that
		// manager's views. A view without a parent has been removed and is skipped.
		ShadowWindowManagerImpl wm = Shadow.extract(login.getSystemService(WindowManager.class));
		for (View v : wm.getViews()) {
			TextView text = v.findViewById(login.getResources().getIdentifier("fzg_toast_text", "id", login.getPackageName()));
			if (text != null && v.getParent() != null) return text.getText().toString();
		}
		// Null when no toast is showing.
		return null;
	}

	void accountScreenReady() {
		// The account list request goes out when the screen opens, and the input plate is checked
		// only after its reply has been handled.
		waitRequests("/sdk/acc/acclist", 1);
		assertTrue(shown("fzg_plate_input_acount"));
	}

	@Test
	public void passwordLoginReachesTheEngine() throws Exception {
		JSONObject account = server.addAccount("13800001111", "secret1");
		// Opened through the engine path. With no stored account, the auto-login plate stays
		// hidden.
		open(null);
		accountScreenReady();
		assertFalse(shown("fzg_plate_auto_login"));

		// The first two clicks, with an empty account and then an empty password, are refused on
		// the device, so no login request is sent.
		type("fzg_edit_login_account", "");
		click("fzg_btn_enter");
		assertEquals("请输入账号", toast());
		type("fzg_edit_login_account", "13800001111");
		click("fzg_btn_enter");
		assertEquals("请输入密码", toast());
		assertTrue(server.requests("/sdk/acc/login").isEmpty());

		// A wrong password is sent, answered with a toast, and leaves the screen open.
		type("fzg_edit_login_pw", "wrong");
		click("fzg_btn_enter");
		waitRequests("/sdk/acc/login", 1);
		waitFor(() -> "密码错误".equals(toast()));
		assertFalse(login.isFinishing());

		// Starts the engine's debug log so the onLogin call can be checked afterwards.
		WrapJNI.initDBG();
		type("fzg_edit_login_pw", "secret1");
		click("fzg_btn_enter");
		waitRequests("/sdk/acc/login", 2);
		finishLogin();
		assertTrue(login.isFinishing());
		// The engine's user id is the numeric ag_id left-padded with zeros to 32 digits: an ag_id
		// of 7 becomes 31 zeros followed by 7.
		String userId = String.format("%032d", Integer.parseInt(account.getString("ag_id")));
		assertEquals(userId, WrapJNI.getUserId());
		// The engine gets the user id and the channel code ca001.
		assertTrue(WrapJNI.getDBG().contains("onLogin(" + userId + ",ca001)"));
		assertTrue(FZGSDK.isLogined());
		assertEquals(account.getString("token"), FZGSDK.getAccount(game).getToken());
		assertEquals(account.getString("token"), SDKConfig.TOKEN);
		assertTrue(MIViewManager.getInstance().needShow);
	}

	@Test
	public void autoLoginWithTheStoredKeyAndSwitchingAway() throws Exception {
		server.addAccount("13800002222", "pw2");
		open();
		accountScreenReady();
		type("fzg_edit_login_account", "13800002222");
		type("fzg_edit_login_pw", "pw2");
		click("fzg_btn_enter");
		finishLogin();
		assertEquals(0, result.get()[0]);

		// the game starts again: the account is stored, nobody is logged in
		FZGSDK.isLogin = false;
		// Only isLogin is reset, so the stored account and its autokey remain, as after a restart
		// of the game.
		result.set(null);
		String autokey = FZGSDK.getAccount(game).getAutokey();
		open();
		assertTrue(shown("fzg_plate_auto_login"));
		assertTrue(((TextView) view("fzg_txt_auto_account")).getText().toString().contains("13800002222"));
		// The auto-login request is sent only after the screen's delay, so the clock is advanced
		// by a second first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitRequests("/sdk/acc/autologin", 1);
		finishLogin();
		assertEquals(0, result.get()[0]);
		JSONObject sent = server.requests("/sdk/acc/autologin").get(0);
		// The autologin request carries the autokey stored by the first login.
		assertEquals(autokey, sent.getString("autokey"));

		FZGSDK.isLogin = false;
		open();
		// Leaving the auto-login plate clears the stored token and shows the account inputs.
		click("fzg_btn_logout");
		assertTrue(shown("fzg_plate_input_acount"));
		assertFalse(shown("fzg_plate_auto_login"));
		assertEquals("", FZGSDK.getAccount(game).getToken());
	}

	@Test
	public void historyListsPicksAndDeletes() throws Exception {
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		for (String name : new String[] { "13800003333", "13800004444" }) {
			server.addAccount(name, "pw");
			open();
			accountScreenReady();
			type("fzg_edit_login_account", name);
			type("fzg_edit_login_pw", "pw");
			click("fzg_btn_enter");
			finishLogin();
			// Clearing the stored account after each login brings the next open to the account
			// screen, while the history keeps both names.
			FZGSDK.setAccount(game, null);
		}
		open();
		accountScreenReady();
		// The history arrow shows, and the account field is prefilled with the most recent login.
		assertEquals(View.VISIBLE, view("fzg_img_login_pop").getVisibility());
		assertEquals("13800004444", ((TextView) view("fzg_edit_login_account")).getText().toString());

		// The rows list the newest account first, so picking row 1 fills in the older account.
		click("fzg_img_login_pop");
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		View rows = pop.getContentView().findViewById(login.getResources().getIdentifier("fzg_plate_pop", "id", login.getPackageName()));
		assertEquals(2, ((android.view.ViewGroup) rows).getChildCount());
		((android.view.ViewGroup) rows).getChildAt(1).performClick();
		assertEquals("13800003333", ((TextView) view("fzg_edit_login_account")).getText().toString());

		click("fzg_img_login_pop");
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View row = ((android.view.ViewGroup) pop.getContentView().findViewById(
				login.getResources().getIdentifier("fzg_plate_pop", "id", login.getPackageName()))).getChildAt(0);
		// The close icon on the first row sends accdel and closes the popup. Reopening the popup
		// then lists one account.
		row.findViewById(login.getResources().getIdentifier("fzg_img_item_close", "id", login.getPackageName())).performClick();
		waitRequests("/sdk/acc/accdel", 1);
		assertFalse(pop.isShowing());
		click("fzg_img_login_pop");
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals(1, ((android.view.ViewGroup) pop.getContentView().findViewById(
				login.getResources().getIdentifier("fzg_plate_pop", "id", login.getPackageName()))).getChildCount());
	}

	/** What each login screen holds shows, on a landscape phone 360 dp tall. */
	@Test
	@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
	public void loginScreensShowOnALandscapePhone() throws Exception {
		server.addAccount("sakura@example.com.cn", "pw");
		open();
		accountScreenReady();
		for (String name : new String[] { "fzg_edit_login_account", "fzg_edit_login_pw", "fzg_txt_login_lost_pw",
				"fzg_btn_enter", "fzg_plate_fast_enter", "fzg_plate_go_register" }) {
			Rect seen = new Rect();
			// getGlobalVisibleRect is true even for a partly clipped view, so the visible height
			// must also equal the full height.
			assertTrue(name + " shows whole", view(name).getGlobalVisibleRect(seen) && seen.height() == view(name).getHeight());
		}
		type("fzg_edit_login_account", "sakura@example.com.cn");
		type("fzg_edit_login_pw", "pw");
		click("fzg_btn_enter");
		finishLogin();

		FZGSDK.isLogin = false;
		open();
		assertTrue(shown("fzg_plate_auto_login"));
		// The account text is placed LEFT_OF the switch button, so a long name cannot run under
		// the button.
		assertEquals("the account keeps left of the switch button", view("fzg_btn_logout").getId(),
				((RelativeLayout.LayoutParams) view("fzg_txt_auto_account").getLayoutParams()).getRule(RelativeLayout.LEFT_OF));

		click("fzg_btn_logout");
		click("fzg_img_login_pop");
		View rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TextView account = rows.findViewById(login.getResources().getIdentifier("fzg_txt_item_account", "id", login.getPackageName()));
		assertEquals("sakura@example.com.cn", account.getText().toString());
		// One line with an end ellipsis keeps a long name within its row.
		assertEquals("one line", 1, account.getMaxLines());
		assertEquals(TextUtils.TruncateAt.END, account.getEllipsize());
	}

	@Test
	public void guestLoginShowsItsAccountAndSavesTheScreen() throws Exception {
		open();
		accountScreenReady();
		// Guest login creates an account on the server and shows its name and password, which must
		// match what the server stored.
		click("fzg_plate_fast_enter");
		waitShown("fzg_plate_fast_login_result");
		String account = ((TextView) view("fzg_txt_fast_login_account")).getText().toString();
		assertEquals(server.account(account).getString("pass"), ((TextView) view("fzg_txt_fast_login_pw")).getText().toString());

		click("fzg_btn_fast_enter_success");
		// Confirming writes exactly one PNG into FILE_PIC_SCREENSHOT before the login finishes.
		File[] shots = SDKConfig.FILE_PIC_SCREENSHOT.listFiles((dir, name) -> name.endsWith(".png"));
		assertEquals(1, shots.length);
		finishLogin();
		assertEquals(0, result.get()[0]);
		assertEquals("1", FZGSDK.getAccount(game).getAcc_type());
	}

	@Test
	public void phoneRegistrationWithTheSmsCode() {
		open();
		accountScreenReady();
		click("fzg_plate_go_register");
		assertTrue(shown("fzg_plate_register_phone"));
		type("fzg_edit_register_phone", "13800005555");
		click("fzg_btn_register_get_code");
		waitRequests("/sdk/basic/sendregvcode", 1);
		String code = server.codeFor("13800005555");
		assertNotNull(code);

		// Picks a code that surely differs from the issued one, so the wrong-code path runs and
		// the phone plate stays shown.
		type("fzg_edit_register_code", "000000".equals(code) ? "111111" : "000000");
		click("fzg_btn_register_next");
		waitRequests("/sdk/basic/checkregvcode", 1);
		waitFor(() -> "验证码错误".equals(toast()));
		assertTrue(shown("fzg_plate_register_phone"));

		type("fzg_edit_register_code", code);
		click("fzg_btn_register_next");
		// The right code moves on to the password plate, which shows the phone number.
		waitShown("fzg_plate_register_phone_next");
		assertEquals("13800005555", ((TextView) view("fzg_txt_register_phone")).getText().toString());
		type("fzg_edit_register_pw", "newpw");
		click("fzg_btn_register");
		waitRequests("/sdk/acc/reg/phone", 1);
		finishLogin();
		assertEquals(0, result.get()[0]);
		assertEquals("newpw", server.account("13800005555").optString("pass"));
	}

	@Test
	public void emailRegistrationConfirmsFirst() {
		open();
		accountScreenReady();
		click("fzg_plate_go_register");
		click("fzg_plate_go_register_email");
		assertTrue(shown("fzg_plate_register_email"));
		type("fzg_edit_register_email", "@example.org");
		type("fzg_edit_register_email_pw", "pw");
		// An address with nothing before the @ is refused with a toast before any request is sent.
		click("fzg_btn_register_email");
		assertEquals("请输入正确的邮箱", toast());
		type("fzg_edit_register_email", "kagura@example.org");
		type("fzg_edit_register_email_pw", "mailpw");
		click("fzg_btn_register_email");
		// A confirmation plate shows first, and the registration request goes out only on submit.
		assertTrue(shown("fzg_plate_register_email_next"));
		assertTrue(server.requests("/sdk/acc/reg/email").isEmpty());
		click("fzg_btn_register_email_submit");
		waitRequests("/sdk/acc/reg/email", 1);
		finishLogin();
		assertEquals(0, result.get()[0]);
		assertEquals("mailpw", server.account("kagura@example.org").optString("pass"));
	}

	@Test
	public void lostPasswordByPhoneAndByEmail() {
		server.addAccount("13800006666", "old");
		server.addAccount("mio@example.org", "old");
		open();
		accountScreenReady();
		click("fzg_txt_login_lost_pw");
		// A ten-digit number is refused as neither phone number nor email.
		type("fzg_edit_lostpw_account", "1380000666");
		click("fzg_btn_lostpw_next");
		assertEquals("请输入手机号或邮箱", toast());
		type("fzg_edit_lostpw_account", "13800006666");
		click("fzg_btn_lostpw_next");
		assertTrue(shown("fzg_plate_lostpw_next"));
		// For a phone the code is sent through sendsetpvcode, and for an email, further down,
		// through sendecode. Both then reset the password through resetpass.
		click("fzg_btn_lostpw_get_code");
		waitRequests("/sdk/basic/sendsetpvcode", 1);
		type("fzg_edit_lostpw_code", server.codeFor("13800006666"));
		type("fzg_edit_lostpw_pw", "new");
		click("fzg_btn_lostpw_submit");
		waitRequests("/sdk/acc/resetpass", 1);
		finishLogin();
		assertEquals(0, result.get()[0]);
		assertEquals("new", server.account("13800006666").optString("pass"));

		// The account is cleared so that the second reset starts from the account screen again.
		FZGSDK.setAccount(game, null);
		result.set(null);
		open();
		accountScreenReady();
		click("fzg_txt_login_lost_pw");
		type("fzg_edit_lostpw_account", "mio@example.org");
		click("fzg_btn_lostpw_next");
		click("fzg_btn_lostpw_get_code");
		waitRequests("/sdk/basic/sendecode", 1);
		type("fzg_edit_lostpw_code", server.codeFor("mio@example.org"));
		type("fzg_edit_lostpw_pw", "new2");
		click("fzg_btn_lostpw_submit");
		waitRequests("/sdk/acc/resetpass", 2);
		finishLogin();
		assertEquals("new2", server.account("mio@example.org").optString("pass"));
	}

	@Test
	public void activationCodeAndRealNameGates() throws Exception {
		// The account requires an activation code, and the config makes the real-name check part
		// of login. The changed config is cached before the screen opens.
		server.addAccount("13800007777", "pw").put("game_acode_need", "1");
		server.config().getJSONObject("android_global_conf").getJSONObject("auth_real").put("auth_real_login", "1");
		FZGSDK.setSdkConfig(game, server.config().toString());
		open();
		accountScreenReady();
		type("fzg_edit_login_account", "13800007777");
		type("fzg_edit_login_pw", "pw");
		click("fzg_btn_enter");
		waitShown("fzg_plate_input_acode");
		// An unknown code gets a toast and the flow goes no further. A code issued by the server
		// moves on to the real-name plate.
		type("fzg_edit_acode", "AC0");
		click("fzg_btn_acode");
		waitRequests("/sdk/acc/acode", 1);
		waitFor(() -> "激活码无效".equals(toast()));
		type("fzg_edit_acode", server.issueAcode());
		click("fzg_btn_acode");
		waitShown("fzg_plate_input_cert");

		type("fzg_edit_cert_name", "神楽");
		// The server refuses the first ID number and no login result is delivered. The second
		// number completes the login and marks the account as authenticated.
		type("fzg_edit_cert_code", "110101199003071234");
		click("fzg_btn_cert_submit");
		waitRequests("/sdk/acc/realauth", 1);
		waitFor(() -> "身份信息有误".equals(toast()));
		assertNull(result.get());
		type("fzg_edit_cert_code", "11010119900307803X");
		click("fzg_btn_cert_submit");
		waitRequests("/sdk/acc/realauth", 2);
		finishLogin();
		assertEquals(0, result.get()[0]);
		assertEquals("1", FZGSDK.getAccount(game).getIs_auth());
	}

	@Test
	public void agreementBackAndClose() throws Exception {
		open();
		accountScreenReady();
		click("fzg_plate_go_register");
		type("fzg_edit_register_phone", "13800008888");
		click("fzg_btn_register_get_code");
		waitRequests("/sdk/basic/sendregvcode", 1);
		type("fzg_edit_register_code", server.codeFor("13800008888"));
		click("fzg_btn_register_next");
		waitShown("fzg_plate_register_phone_next");
		// The agreement page loads the user_protocol URL from the config.
		click("fzg_txt_register_agreement");
		assertTrue(shown("fzg_plate_agreement"));
		assertEquals(server.config().getJSONObject("user_protocol").getString("url"),
				shadowOf((android.webkit.WebView) view("fzg_web_agreement")).getLastLoadedUrl());

		// Each press of the left top-bar button steps back one plate: from the agreement to the
		// password plate, then to the phone plate.
		click("fzg_topbar_plate_left");
		assertTrue(shown("fzg_plate_register_phone_next"));
		click("fzg_topbar_plate_left");
		assertTrue(shown("fzg_plate_register_phone"));
		// onKeyDown returns false for the volume keys, so the system still handles them.
		assertFalse("volume keys stay the system's",
				login.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// The right top-bar button closes the screen, and the callback gets -1.
		click("fzg_topbar_plate_right");
		assertTrue(login.isFinishing());
		assertEquals(-1, result.get()[0]);
	}

	@Test
	public void alreadyLoggedInAnswersAtOnce() {
		// When already logged in, showLoginView starts no activity and calls back at once with
		// code 0 and the account's ag_id as userid.
		com.fz.gamesdk.model.AccountModel account = loginAs("13800009999", "pw");
		FZExtendSDK.getInstance().showLoginView(game, new LoginCallback() {
			@Override
			public void callback(int code, String msg, Map<String, String> data) {
				result.set(new Object[] { code, msg, data });
			}
		});
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(0, result.get()[0]);
		assertEquals(account.getAg_id(), ((Map<?, ?>) result.get()[2]).get("userid"));
	}
}
