/*
 * Drives the SDK's pay flow the way a game does, through FZExtendSDK.showPayView, and checks the
 * pay dialog, the pay result screen, the orders the server records and what reaches the game's
 * PayCallback. launchGame starts the game and waits for its SDK config. Each test then logs in its
 * own account and opens the dialog with showPay. The callback stores each answer in paid as {code,
 * msg, data}. payWithAlipay and payWithWeChat clear it first and return it together with the text
 * the result screen showed. unpaidAgain switches the Alipay and WeChat answers back to unpaid
 * after each test, so a test that turns them to paid does not carry that into the next test.
 */
package com.fz.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.focusgames.sk.wxapi.WXPayEntryActivity;
import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.SdkTestSupport;
import com.fz.gamesdk.activity.FZGLoginActivity;
import com.fz.gamesdk.activity.FZGPayResultActivity;
import com.fz.gamesdk.activity.FZGWebActivity;
import com.fz.gamesdk.base.BaseActivity;
import com.fz.gamesdk.config.SDKConfig;
import com.fz.gamesdk.extend.FZExtendSDK;
import com.fz.gamesdk.extend.callback.PayCallback;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import jp.ralnelor.shinomas.ShinoMas;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Paying as a game starts it (FZExtendSDK.showPayView), against the SDK server stand-in and the
 * Alipay and WeChat stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest extends SdkTestSupport {
	/**
	 * The activity launched in launchGame; showPayView, the started-activity checks and FZGSDK's
	 * config and account calls all go through it.
	 */
	ShinoMas game;
	/**
	 * Holds the last onPayFinish answer as {code, msg, data}, or null right after a helper clears
	 * it; the AtomicReference keeps the value visible to the test whichever thread the callback
	 * runs on.
	 */
	final AtomicReference<Object[]> paid = new AtomicReference<>();
	final PayCallback callback = new PayCallback() {
		@Override
		public void onPayFinish(Context ctx, int code, String msg, String data) {
			// code is autoboxed to Integer, so the tests can compare it with assertEquals(0, ...)
			// or assertEquals(-1, ...).
			paid.set(new Object[] { code, msg, data });
		}
	};

	/**
	 * Runs before each test: showPayView and the config edits in the tests read FZGSDK's config,
	 * so nothing starts until the game has one.
	 */
	@Before
	public void launchGame() {
		game = launchShinoMas(act).get();
		waitFor(() -> FZGSDK.getSdkConfig(game) != null);
	}

	/**
	 * Runs after each test, even a failing one, so a test that switched Alipay or WeChat to paid
	 * leaves the next test answering unpaid.
	 */
	@After
	public void unpaidAgain() {
		PayTask.answerPaid(false);
		WXAPIFactory.answerPaid(false);
	}

	/**
	 * Runs all work queued on the main looper that is due now, including work those tasks post; it
	 * does not advance the clock, so delayed posts need idleFor instead.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the pay dialog for order G100 at amount 6. The shown-dialogs list keeps every dialog
	 * of the test, so it is searched from the end to get the newest PayDialog when a test pays
	 * twice. It returns null when no PayDialog was shown.
	 */
	PayDialog showPay() {
		FZExtendSDK.getInstance().showPayView(game, "G100", "gem_100", "100 Gems", "6", "ext-1", callback);
		idle();
		List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i) instanceof PayDialog) return (PayDialog) dialogs.get(i);
		}
		return null;
	}

	/** The dialog's wait overlay (a plain Dialog) is gone: the last reply has been handled. */
	static boolean settled() {
		idle();
		// Only an exact android.app.Dialog counts as the wait overlay; the class comparison skips
		// PayDialog and every other subclass, so the open pay dialog itself never keeps this
		// false.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.getClass() == android.app.Dialog.class && d.isShowing()) return false;
		}
		return true;
	}

	/**
	 * Resolves the id from its resource name in the dialog's package at run time. It returns null
	 * when the current layout has no such view, which is how the tests tell which step the dialog
	 * shows; for example, fzg_plate_go_pay is absent during the real-name and phone-binding steps.
	 */
	static View find(PayDialog dialog, String name) {
		Context c = dialog.getContext();
		return dialog.findViewById(c.getResources().getIdentifier(name, "id", c.getPackageName()));
	}

	/** The pay result screen the dialog started, with its order created at the stand-in. */
	FZGPayResultActivity resultScreen(String ptype) {
		// getNextStartedActivity removes the intent from the queue, so each call consumes one
		// started activity and a later call sees only newer ones.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(FZGPayResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(ptype, intent.getStringExtra("ptype"));
		// The screen is built from the very intent the dialog started, so it reads the same extras
		// the SDK put there; setup() takes it through create, start and resume.
		return Robolectric.buildActivity(FZGPayResultActivity.class, intent).setup().get();
	}

	String result(Activity screen) {
		TextView text = screen.findViewById(screen.getResources().getIdentifier("fzg_txt_pay_result", "id", screen.getPackageName()));
		// Returns "" while the result text is hidden, so waitFor(() -> !result(screen).isEmpty())
		// waits until the screen has shown an outcome.
		return text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
	}

	void ok(Activity screen) {
		// The idle after the tap lets the posted work run before the caller reads paid or checks
		// isFinishing.
		screen.findViewById(screen.getResources().getIdentifier("fzg_btn_ok", "id", screen.getPackageName())).performClick();
		idle();
	}

	/**
	 * Pays once with Alipay and returns {text shown on the result screen, the callback's {code,
	 * msg, data}}; paid is cleared first so an answer left from an earlier payment cannot satisfy
	 * the asserts.
	 */
	Object[] payWithAlipay() {
		paid.set(null);
		PayDialog dialog = showPay();
		// No pay item is picked, yet the dialog closes and starts the result screen with ptype
		// "alipay", so Alipay is what the dialog selects on opening.
		find(dialog, "fzg_plate_go_pay").performClick();
		assertFalse(dialog.isShowing());
		FZGPayResultActivity screen = resultScreen("alipay");
		waitFor(() -> !result(screen).isEmpty());
		// Takes the newest createorder request, since a test may have ordered before. That request
		// must carry the logged-in token, and the order string handed to PayTask must carry the 6
		// passed by showPay as total_amount.
		JSONObject order = server.requests("/sdk/pay/createorder").get(server.requests("/sdk/pay/createorder").size() - 1);
		assertEquals(SDKConfig.TOKEN, order.optString("token"));
		assertTrue(PayTask.lastOrderInfo().contains("total_amount=6"));
		String shown = result(screen);
		ok(screen);
		assertTrue(screen.isFinishing());
		return new Object[] { shown, paid.get() };
	}

	@Test
	public void alipayUnpaidThenPaid() throws Exception {
		loginAs("13600000001", "pw");
		// With PayTask still answering unpaid, the screen shows the failure text and the game gets
		// code -1.
		Object[] unpaid = payWithAlipay();
		assertEquals("支付失败", unpaid[0]);
		assertEquals(-1, ((Object[]) unpaid[1])[0]);

		PayTask.answerPaid(true);
		Object[] done = payWithAlipay();
		assertEquals("支付成功", done[0]);
		Object[] answer = (Object[]) done[1];
		assertEquals(0, answer[0]);
		// On success data is JSON whose gdata field is itself a JSON string, so it is parsed twice
		// to reach gorderNo, which must echo the G100 the game passed.
		assertEquals("G100", new JSONObject(new JSONObject((String) answer[2]).getString("gdata")).getString("gorderNo"));
	}

	@Test
	public void aTapOnTheNetworkErrorAsksAgain() {
		loginAs("13600000007", "pw");
		find(showPay(), "fzg_plate_go_pay").performClick();
		FZGPayResultActivity screen = resultScreen("alipay");
		waitFor(() -> !result(screen).isEmpty());
		// Counts the orders placed so far, so the retry below can be detected as exactly one more
		// createorder request.
		int orders = server.requests("/sdk/pay/createorder").size();
		// Sends NETWORK_ERROR straight to the screen's handler, which shows the error bar without
		// a real network failure.
		screen.mHandler.sendEmptyMessage(BaseActivity.NETWORK_ERROR);
		idle();
		View error = screen.findViewById(screen.getResources().getIdentifier("fzg_txt_bar", "id", screen.getPackageName()));
		((View) error.getParent()).performClick();
		waitFor(() -> server.requests("/sdk/pay/createorder").size() == orders + 1);
	}

	@Test
	public void aWebPayTypeOrdersItsPage() throws Exception {
		loginAs("13600000008", "pw");
		// Replacing payconfig with a single weixin_wap entry and pushing the edited config back
		// through setSdkConfig leaves it as the only pay type. The untouched selection then sends
		// it as pay_type in the first order.
		server.config().getJSONObject("android_global_conf").put("payconfig",
				new JSONArray().put(new JSONObject().put("type", "weixin_wap").put("name", "微信H5")));
		FZGSDK.setSdkConfig(game, server.config().toString());
		find(showPay(), "fzg_plate_go_pay").performClick();
		waitFor(() -> server.requests("/sdk/pay/createorder").size() == 1);
		assertEquals("weixin_wap", server.requests("/sdk/pay/createorder").get(0).getString("pay_type"));
	}

	/**
	 * Pays once with WeChat and returns the same pair as payWithAlipay.
	 */
	Object[] payWithWeChat() {
		paid.set(null);
		PayDialog dialog = showPay();
		// The second pay item selects WeChat, and the result screen it starts carries ptype
		// "wxpay".
		find(dialog, "fzg_plate_pay_item2").performClick();
		idle();
		find(dialog, "fzg_plate_go_pay").performClick();
		FZGPayResultActivity screen = resultScreen("wxpay");
		// WeChat answers by starting the game's WXPayEntryActivity
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent answer = shadowOf(screen).getNextStartedActivity();
		// The answer is addressed to WXPayEntryActivity in the game's own package; building that
		// activity from the intent delivers the result, and it finishes right away.
		assertEquals(game.getPackageName() + ".wxapi.WXPayEntryActivity", answer.getComponent().getClassName());
		assertEquals("wxstandin0001", WXAPIFactory.lastPayReq().appId);
		WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertTrue(entry.isFinishing());
		waitFor(() -> !result(screen).isEmpty());
		String shown = result(screen);
		ok(screen);
		return new Object[] { shown, paid.get() };
	}

	@Test
	public void weChatUnpaidThenPaid() {
		// Closing the dialog in choosingThePayTypeAndClosing reports the same msg as WeChat's
		// unpaid answer does here, besides code -1.
		loginAs("13600000002", "pw");
		Object[] unpaid = payWithWeChat();
		assertEquals("支付失败", unpaid[0]);
		assertEquals(-1, ((Object[]) unpaid[1])[0]);
		assertEquals("用户取消", ((Object[]) unpaid[1])[1]);

		WXAPIFactory.answerPaid(true);
		Object[] done = payWithWeChat();
		assertEquals("支付成功", done[0]);
		assertEquals(0, ((Object[]) done[1])[0]);
	}

	@Test
	public void choosingThePayTypeAndClosing() {
		loginAs("13600000003", "pw");
		PayDialog dialog = showPay();
		// The amount label shows the 6 that showPay passed, followed by a space and the currency
		// text.
		assertEquals("6 元", ((TextView) find(dialog, "fzg_txt_order_money")).getText().toString());
		int checked = game.getResources().getIdentifier("fzg_icon_check_c", "drawable", game.getPackageName());
		find(dialog, "fzg_plate_pay_item2").performClick();
		idle();
		// getCreatedFromResId tells which drawable resource the check image was built from, so the
		// asserts prove the check mark moved to item 2 and then back to item 1.
		assertEquals(checked, shadowOf(((android.widget.ImageView) find(dialog, "fzg_img_pay_check2")).getDrawable()).getCreatedFromResId());
		find(dialog, "fzg_plate_pay_item1").performClick();
		idle();
		assertEquals(checked, shadowOf(((android.widget.ImageView) find(dialog, "fzg_img_pay_check1")).getDrawable()).getCreatedFromResId());

		// The right-hand plate closes without paying: the game gets -1 with the cancel msg, and no
		// result screen is started.
		find(dialog, "fzg_plate_pay_right").performClick();
		assertFalse(dialog.isShowing());
		assertEquals(-1, paid.get()[0]);
		assertEquals("用户取消", paid.get()[1]);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void realNameStepBeforePaying() throws Exception {
		loginAs("13600000004", "pw");
		// Setting auth_real_pay to "1" and pushing the config back makes the dialog ask for a real
		// name before offering payment.
		server.config().getJSONObject("android_global_conf").getJSONObject("auth_real").put("auth_real_pay", "1");
		FZGSDK.setSdkConfig(game, server.config().toString());
		PayDialog dialog = showPay();
		assertNotNull(find(dialog, "fzg_btn_cert_submit"));
		// The panel colour is read from the view three levels above the submit button, which must
		// have a ColorDrawable background or the cast fails.
		int panel = ((ColorDrawable) ((View) find(dialog, "fzg_btn_cert_submit").getParent().getParent().getParent()).getBackground()).getColor();
		for (String field : new String[] { "fzg_edit_cert_name", "fzg_edit_cert_code" }) {
			TextView edit = (TextView) find(dialog, field);
			// The entered text must reach a 4.5:1 contrast against the panel colour, and the hint
			// 3:1.
			assertTrue(field + " text reads on the panel", contrast(edit.getCurrentTextColor(), panel) >= 4.5);
			assertTrue(field + " hint reads on the panel", contrast(edit.getCurrentHintTextColor(), panel) >= 3);
		}
		find(dialog, "fzg_btn_cert_submit").performClick();
		// With both fields empty the tap sends nothing to /sdk/acc/realauth.
		assertTrue(server.requests("/sdk/acc/realauth").isEmpty());

		((TextView) find(dialog, "fzg_edit_cert_name")).setText("神楽");
		((TextView) find(dialog, "fzg_edit_cert_code")).setText("110101199003071234");
		find(dialog, "fzg_btn_cert_submit").performClick();
		// Waiting for the overlay to close as well as for the request means the reply has been
		// handled before the test checks that the pay plate is still missing.
		waitFor(() -> server.requests("/sdk/acc/realauth").size() == 1 && settled());
		assertNull(find(dialog, "fzg_plate_go_pay"));

		((TextView) find(dialog, "fzg_edit_cert_code")).setText("11010119900307803X");
		find(dialog, "fzg_btn_cert_submit").performClick();
		// A second id number gets through: the pay plate appears and the stored account is marked
		// is_auth "1".
		waitFor(() -> find(dialog, "fzg_plate_go_pay") != null);
		assertEquals("1", FZGSDK.getAccount(game).getIs_auth());
	}

	@Test
	public void guestBindsAPhoneBeforePaying() throws Exception {
		// Guest paying is turned off before login. Together with acc_type "1" on the account, this
		// makes the dialog open the phone-binding page instead of the pay plate.
		server.config().put("guest_pay_allow", "0");
		FZGSDK.setSdkConfig(game, server.config().toString());
		com.fz.gamesdk.model.AccountModel guest = loginAs("13600000005", "pw");
		guest.setAcc_type("1");
		FZGSDK.setAccount(game, guest);
		PayDialog dialog = showPay();
		WebView page = (WebView) find(dialog, "fzg_web_show_url");
		// The binding page is loaded with the logged-in token appended as a query parameter.
		assertEquals(server.url() + "/page/sbind?token=" + SDKConfig.TOKEN, shadowOf(page).getLastLoadedUrl());
		assertNull(find(dialog, "fzg_plate_go_pay"));

		// The dialog registers itself as the page's fzgamejs interface, so the test calls the
		// page's callbacks on it directly.
		PayDialog bridge = (PayDialog) shadowOf(page).getJavascriptInterface("fzgamejs");
		// Reporting the bind as done swaps the page for the pay plate and changes the stored
		// account's acc_type to "0".
		bridge.isBindGuest(true);
		idle();
		assertNotNull(find(dialog, "fzg_plate_go_pay"));
		assertEquals("0", FZGSDK.getAccount(game).getAcc_type());

		// a page of the SDK's own host opened from the pay page gets the token
		bridge.openWeb(server.url() + "/page/protocol");
		Intent web = shadowOf(game).getNextStartedActivity();
		FZGWebActivity screen = Robolectric.buildActivity(FZGWebActivity.class, web).setup().get();
		WebView shown = screen.findViewById(screen.getResources().getIdentifier("fzg_web_show", "id", screen.getPackageName()));
		assertEquals(server.url() + "/page/protocol?token=" + SDKConfig.TOKEN, shadowOf(shown).getLastLoadedUrl());
		// The web screen registers itself as the page's fzgamejs interface.
		assertEquals(screen, shadowOf(shown).getJavascriptInterface("fzgamejs"));
	}

	@Test
	public void loggedOutPlayersLogInFirst() {
		// With no account, showPayView starts the login screen rather than the pay dialog, and the
		// dialog only opens once login finishes.
		FZGSDK.setAccount(game, null);
		server.addAccount("13600000006", "pw");
		FZExtendSDK.getInstance().showPayView(game, "G100", "gem_100", "100 Gems", "6", "ext-1", callback);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(FZGLoginActivity.class.getName(), intent.getComponent().getClassName());
		FZGLoginActivity login = Robolectric.buildActivity(FZGLoginActivity.class, intent).setup().get();
		// The account list must have arrived and been handled before the fields are filled.
		waitFor(() -> !server.requests("/sdk/acc/acclist").isEmpty());
		idle();
		((TextView) login.findViewById(login.getResources().getIdentifier("fzg_edit_login_account", "id", game.getPackageName()))).setText("13600000006");
		((TextView) login.findViewById(login.getResources().getIdentifier("fzg_edit_login_pw", "id", game.getPackageName()))).setText("pw");
		login.findViewById(login.getResources().getIdentifier("fzg_btn_enter", "id", game.getPackageName())).performClick();
		waitFor(() -> {
			// Each round advances the clock by 500 ms so delayed work posted by the login can run;
			// idle alone never reaches it.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return login.isFinishing();
		});
		PayDialog dialog = null;
		// Keeps the last PayDialog in the list, the one opened after login.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof PayDialog) dialog = (PayDialog) d;
		}
		assertTrue(dialog.isShowing());
		assertNotNull(find(dialog, "fzg_plate_go_pay"));
	}
}
