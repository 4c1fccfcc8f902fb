/*
 * Opens the SDK's other screens through the calls a game makes, CCallJavaFunc and FZExtendSDK, and
 * checks the splash, the quit dialog, the user-centre web dialog and the floating icon. launchGame
 * starts the game, creates the engine object and waits until the SDK has its config. WrapJNI's
 * debug text collects the SDK's calls back to the game one line per call; initDBG empties it, so a
 * test can compare the whole text afterwards. Dialogs are found with shown and find, and the main
 * looper is idled or advanced by hand so posted and delayed work runs.
 */
package com.fz.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.SdkTestSupport;
import com.fz.gamesdk.activity.FZGUpgradeActivity;
import com.fz.gamesdk.activity.FZGWebActivity;
import com.fz.gamesdk.config.SDKConfig;
import com.fz.gamesdk.extend.FZExtendSDK;
import com.fz.gamesdk.extend.callback.QuitCallback;
import com.fz.gamesdk.extend.util.SPUtil;
import com.fz.gamesdk.mi.MIViewManager;

import dalnorix.CCallJavaFunc;
import dalnorix.WrapJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.ralnelor.shinomas.ShinoMas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The SDK's other screens, opened as the game opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends SdkTestSupport {
	/**
	 * The activity launched in launchGame that every SDK call here is made against.
	 */
	ShinoMas game;
	/**
	 * Makes the calls the game makes into the SDK (splash, user centre, floating icon), as the
	 * game side does.
	 */
	CCallJavaFunc engine;

	@Before
	public void launchGame() {
		game = launchShinoMas(act).get();
		engine = new CCallJavaFunc();
		waitFor(() -> FZGSDK.getSdkConfig(game) != null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last shown dialog of this class (the SDK's wait overlay is a dialog too). */
	static <T extends Dialog> T shown(Class<T> type) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Searches from the end, so when the same class was shown more than once the newest dialog
		// is returned.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (type.isInstance(dialogs.get(i))) return type.cast(dialogs.get(i));
		}
		return null;
	}

	/**
	 * Returns null when the dialog's layout has no view of that name.
	 */
	static View find(Dialog dialog, String name) {
		Context c = dialog.getContext();
		return dialog.findViewById(c.getResources().getIdentifier(name, "id", c.getPackageName()));
	}

	@Test
	public void splashEndsInOnSplashFinish() {
		// Empties the debug text so the asserts below see only the splash's callback.
		WrapJNI.initDBG();
		engine.showSplashView();
		idle();
		Dialog splash = shown(SplashDialog.class);
		assertTrue(splash.isShowing());
		ImageView image = (ImageView) find(splash, "fzg_img_splash");
		assertTrue(image.getDrawable() instanceof android.graphics.drawable.AnimationDrawable);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("", WrapJNI.getDBG());
		// The splash ends between 2000 and 3000 ms: nothing is reported after the first 2000 ms,
		// and after 1000 ms more onSplashFinish has been called once and the dialog is closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("onSplashFinish()\n", WrapJNI.getDBG());
		assertFalse(splash.isShowing());
	}

	@Test
	public void quitDialogQuitsOrCancels() {
		final List<String> answers = new ArrayList<>();
		QuitCallback callback = new QuitCallback() {
			@Override
			public void onQuit() {
				answers.add("quit");
			}

			@Override
			public void onCancel() {
				answers.add("cancel");
			}
		};
		FZExtendSDK.getInstance().showOutView(game, callback);
		idle();
		Dialog out = shown(OutDialog.class);
		// The close icon cancels, and the quit button quits; answers records them in that order
		// across the two dialogs.
		find(out, "fzg_topbar_img_right").performClick();
		assertFalse(out.isShowing());
		FZExtendSDK.getInstance().showOutView(game, callback);
		idle();
		out = shown(OutDialog.class);
		find(out, "fzg_btn_out").performClick();
		assertEquals(List.of("cancel", "quit"), answers);
		assertFalse(out.isShowing());
	}

	/**
	 * Opens the user centre as the game does and returns the newest WebDialog, which must be
	 * showing.
	 */
	Dialog userCentre() {
		engine.showUserCenter();
		idle();
		Dialog dialog = shown(WebDialog.class);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void userCentreLoadsWithTheTokenAndItsBridgeWorks() throws Exception {
		loginAs("13700000001", "pw");
		Dialog dialog = userCentre();
		WebView page = (WebView) find(dialog, "fzg_web_show");
		assertEquals(server.url() + "/page/ucenter?token=" + SDKConfig.TOKEN, shadowOf(page).getLastLoadedUrl());
		assertEquals("个人中心", ((TextView) find(dialog, "fzg_web_txt_title")).getText().toString());

		WebDialog bridge = (WebDialog) shadowOf(page).getJavascriptInterface("fzgamejs");
		// setClipboard puts the text on the system clipboard and reports true.
		assertTrue(bridge.setClipboard("invite-42"));
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("invite-42", clipboard.getText().toString());

		// refresh reloads the current page once instead of loading a new URL.
		bridge.refresh();
		idle();
		assertEquals(1, shadowOf(page).getReloadInvocations());

		// a link to another site opens outside the dialog, one of the same site inside it
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.org/news"));
		assertEquals(Uri.parse("https://example.org/news"), shadowOf(game).getNextStartedActivity().getData());
		assertEquals(server.url() + "/page/ucenter?token=" + SDKConfig.TOKEN, shadowOf(page).getLastLoadedUrl());
		// A link on the SDK's own host is loaded in the same page without the token added and
		// starts no activity.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.url() + "/page/protocol");
		assertEquals(server.url() + "/page/protocol", shadowOf(page).getLastLoadedUrl());
		assertNull(shadowOf(game).getNextStartedActivity());

		// openTuiWeb opens the page in FZGWebActivity, passing it the URL as the "url" extra.
		bridge.openTuiWeb(server.url() + "/page/protocol", "landscape");
		Intent web = shadowOf(game).getNextStartedActivity();
		assertEquals(FZGWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(server.url() + "/page/protocol", web.getStringExtra("url"));

		// setAppAuth writes an account file under FILE_SHARE_USER in a folder named after the app
		// id, holding the app token as apptoken.
		assertTrue(bridge.setAppAuth("1004", "ak", "at", "13700000001"));
		String saved = new String(Files.readAllBytes(new File(new File(SDKConfig.FILE_SHARE_USER, "1004"), "account").toPath()), "UTF-8");
		assertTrue(saved, saved.contains("\"apptoken\":\"at\""));
		assertFalse("stays inside the user folder", bridge.setAppAuth("../escape", "ak", "at", "x"));

		bridge.goBack();
		idle();
		assertFalse("back with no history closes", dialog.isShowing());
	}

	@Test
	public void switchAccountFromTheUserCentreReturnsToTitle() throws Exception {
		loginAs("13700000002", "pw");
		Dialog dialog = userCentre();
		WebDialog bridge = (WebDialog) shadowOf((WebView) find(dialog, "fzg_web_show")).getJavascriptInterface("fzgamejs");
		WrapJNI.initDBG();
		// switchAccount tells the game to return to its title screen, logs the player out, sends
		// one logout request and closes the dialog.
		bridge.switchAccount();
		idle();
		assertEquals("onReturnTitle()\n", WrapJNI.getDBG());
		assertFalse(FZGSDK.isLogined());
		waitFor(() -> server.requests("/sdk/acc/logout").size() == 1);
		assertFalse(dialog.isShowing());
	}

	/**
	 * Looks through the views added to the window manager and picks the ImageView whose drawable
	 * has an intrinsic width of 48; this is how the test finds the floating icon.
	 */
	ImageView floatingIcon() {
		ShadowWindowManagerImpl wm = Shadow.extract(game.getSystemService(WindowManager.class));
		for (View v : wm.getViews()) {
			if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
					&& ((ImageView) v).getDrawable().getIntrinsicWidth() == 48) return (ImageView) v;
		}
		return null;
	}

	@Test
	public void floatingIconShowsHidesAndOpensTheUserCentre() throws Exception {
		loginAs("13700000003", "pw");
		// destroyed while its show animation runs, it is simply gone
		MIViewManager.getInstance().initMI(game);
		engine.setShowMI(true);
		// Only 150 ms of the show have passed when setMIDestroy runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		MIViewManager.getInstance().setMIDestroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(floatingIcon());

		MIViewManager.getInstance().initMI(game);
		engine.setShowMI(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ImageView icon = floatingIcon();
		assertEquals(View.VISIBLE, icon.getVisibility());

		// Hiding needs only an idle, while showing again is given 500 ms of clock.
		engine.setShowMI(false);
		idle();
		assertEquals(View.GONE, icon.getVisibility());
		engine.setShowMI(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(View.VISIBLE, icon.getVisibility());

		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the same point form a tap, which opens the user centre
		// with the token.
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0));
		icon.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5f, 5f, 0));
		idle();
		Dialog dialog = shown(WebDialog.class);
		assertTrue(dialog.isShowing());
		assertEquals(server.url() + "/page/ucenter?token=" + SDKConfig.TOKEN,
				shadowOf((WebView) find(dialog, "fzg_web_show")).getLastLoadedUrl());
	}
}
