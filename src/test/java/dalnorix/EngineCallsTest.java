/*
 * Exercises the calls the native engine makes into Java, issued through a fresh CCallJavaFunc or
 * on the launched game, and then checks the Android state that Robolectric records. Many of these
 * calls only show their UI changes once the main looper has run, so idle() comes before the view
 * tree, dialogs or loaded URLs are read. find walks the decor view for views of one type, which
 * lets tests count overlays, web views and video views. Output bound for the engine is read as a
 * text log through WrapJNI.getDBG after WrapJNI.initDBG has cleared it.
 */
package dalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.fz.gamesdk.SdkTestSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.ralnelor.shinomas.ShinoMas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

/**
 * What the engine asks of the Java side, called as the engine calls it: on a CCallJavaFunc it
 * creates, or on spActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest extends SdkTestSupport {
	/**
	 * The controller drives pause, stop, restart, resume and new intents through the lifecycle,
	 * and game is its activity.
	 */
	ActivityController<ShinoMas> controller;
	ShinoMas game;
	CCallJavaFunc engine;

	@Before
	public void launchGame() {
		controller = launchShinoMas(act);
		game = controller.get();
		engine = new CCallJavaFunc();
	}

	/**
	 * Runs every task queued on the main looper. The UI effects of engine calls are checked only
	 * after this.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Works depth first in pre-order: a matching view is added before its children, so matches
	 * keep layout order. found is both filled and returned.
	 */
	static <T extends View> List<T> find(View root, Class<T> type, List<T> found) {
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, found);
		}
		return found;
	}

	<T extends View> List<T> find(Class<T> type) {
		return find(game.getWindow().getDecorView(), type, new ArrayList<T>());
	}

	@Test
	public void textOverlayShowsCommittedLines() {
		// Index 3 lies beyond the three lines and is ignored, and the null text with index -1 must
		// not throw. updateTextView then commits the lines.
		game.updateText("HP 10", 0);
		game.updateText("MP 5", 1);
		game.updateText("LV 3", 2);
		game.updateText("ignored", 3);
		game.updateText(null, -1);
		game.updateTextView();
		idle();
		// Line n is stored with n leading newlines, so index 0 gives "HP 10" and index 2 gives
		// "\n\nLV 3".
		assertEquals("HP 10", ShinoMas.ms_aTextView[0].getText().toString());
		assertEquals("\nMP 5", ShinoMas.ms_aTextView[1].getText().toString());
		assertEquals("\n\nLV 3", ShinoMas.ms_aTextView[2].getText().toString());
		assertEquals(3, find(CTextView.class).size());
	}

	/**
	 * Idles first because the dialog appears only after the looper runs, then returns the latest
	 * dialog Robolectric recorded.
	 */
	AlertDialog shownDialog() {
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void warningAndYesNoDialogsReportTheButton() {
		// With no title or button texts the warning shows only its positive button; the negative
		// button exists but is GONE.
		engine.setWaringDialog("Saved", null, null);
		AlertDialog dialog = shownDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertFalse(engine.IsTouchButton());
		dialog.onBackPressed();
		assertTrue("not cancelable: back leaves it open", dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(engine.IsTouchPositive());
		assertFalse(dialog.isShowing());

		engine.setYesNoDialog("Quit?", "Title", "Yes", "No");
		assertFalse("a new dialog clears the last press", engine.IsTouchButton());
		dialog = shownDialog();
		assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(engine.IsTouchNegative());
		assertFalse(engine.IsTouchPositive());

		// A yes/no dialog with a null title and null button texts still opens and can be
		// cancelled.
		engine.setYesNoDialog("Quit?", null, null, null);
		shownDialog().cancel();
		idle();
		assertTrue("cancel counts as NO", engine.IsTouchNegative());
	}

	@Test
	public void inputDialogsGiveTheTypedText() {
		// The limit of 5 caps the typed text, as the assertions below show.
		engine.setInputDialog(null, null, "name", null, null, 5, false);
		AlertDialog bare = shownDialog();
		assertEquals("name", engine.GetInputText());
		TypedValue card = new TypedValue();
		bare.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, card, true);
		// 4.5:1 is the WCAG minimum contrast for normal text. The edit text colour is measured
		// against the background colour of the dialog's theme.
		assertTrue("the typed text reads on the card", contrast(game.m_editText.getCurrentTextColor(), card.data) >= 4.5);
		// The surrogate pair is removed before the cap, so "abcdefgh" remains and is cut to
		// "abcde".
		game.m_editText.setText("ab\uD83D\uDE00cdefgh");
		assertEquals("emoji dropped, then at most 5", "abcde", engine.GetInputText());
		game.m_editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		assertTrue("Enter is OK", engine.IsTouchPositive());
		assertFalse(bare.isShowing());

		// With an empty default the number reads 0, and after typing 42 and pressing OK it reads
		// 42. Passing no negative label hides that button.
		engine.setInputDialog("How many?", "Shop", "", "Buy", null, 0, true);
		AlertDialog okOnly = shownDialog();
		assertEquals(0, engine.GetInputText_long());
		game.m_editText.setText("42");
		okOnly.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(42, engine.GetInputText_long());
		assertEquals(View.GONE, okOnly.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

		engine.setInputDialog("Name?", "Profile", "x", "OK", "Cancel", 0, false);
		shownDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(engine.IsTouchNegative());
	}

	@Test
	public void webViewsLoadCallBackAndTerminate() {
		// Each call returns a handle; the two differ, and later calls use the handle to pick the
		// view.
		int page = engine.CallWebView(0, 0, 300, 200, "http://127.0.0.1/news");
		int html = engine.CallWebView_HTML(0, 0, 300, 200, "help");
		assertNotEquals(page, html);
		idle();
		List<WebView> views = find(WebView.class);
		assertEquals(2, views.size());
		WebView pageView = views.get(0);
		assertEquals("http://127.0.0.1/news", shadowOf(pageView).getLastLoadedUrl());
		// An HTML page is resolved by name to html/<name>.html under the app's assets.
		assertEquals("file:///android_asset/html/help.html", shadowOf(views.get(1)).getLastLoadedUrl());

		// A script call made before the page has finished is held back and run when onPageFinished
		// fires, so the loaded URL changes only then.
		engine.CallFunctionWebView(page, "onShown()");
		idle();
		assertEquals("http://127.0.0.1/news", shadowOf(pageView).getLastLoadedUrl());
		shadowOf(pageView).getWebViewClient().onPageFinished(pageView, "http://127.0.0.1/news");
		assertEquals("javascript:onShown()", shadowOf(pageView).getLastLoadedUrl());
		// The direct variant runs without waiting for onPageFinished.
		engine.DirectCallFunctionWebView(page, "now()");
		idle();
		assertEquals("javascript:now()", shadowOf(pageView).getLastLoadedUrl());

		// Links in the callback scheme are intercepted. The rest of the link is URL-decoded and
		// kept as that view's message, so buy%20gem%3D1 gives "buy gem=1". A view that received no
		// callback gives "".
		assertTrue(shadowOf(pageView).getWebViewClient().shouldOverrideUrlLoading(pageView, "sin-callback://buy%20gem%3D1"));
		assertEquals("buy gem=1", engine.WebViewCallbackMessage(page));
		assertEquals("", engine.WebViewCallbackMessage(html));

		// The external https link tested here goes out through a VIEW intent. The other page on
		// the local host returns false and is left for the WebView to load.
		assertTrue(shadowOf(pageView).getWebViewClient().shouldOverrideUrlLoading(pageView, "https://shinomas.blogspot.com/p/news.html"));
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals(Uri.parse("https://shinomas.blogspot.com/p/news.html"), browser.getData());
		assertFalse(shadowOf(pageView).getWebViewClient().shouldOverrideUrlLoading(pageView, "http://127.0.0.1/other"));

		// Terminating removes the view from the tree and destroys it.
		engine.TermWebView(page);
		idle();
		assertEquals(1, find(WebView.class).size());
		assertTrue(shadowOf(pageView).wasDestroyCalled());
		engine.TermWebView(html);
		idle();

		// the game's destroy ends every web view; a later game makes new ones
		CCallJavaFunc.CheckTerm();
		engine.TermWebView(engine.CallWebView(0, 0, 300, 200, "http://127.0.0.1/again"));
		idle();
		assertTrue(find(WebView.class).isEmpty());
	}

	@Test
	public void movieStartsFromTheDummyAndPausesResumesStops() {
		// Playback starts on the raw resource named dummy, addressed in an android.resource URI by
		// its numeric id.
		engine.VideoView();
		assertTrue(engine.VideoViewIsPlay());
		idle();
		VideoView video = find(VideoView.class).get(0);
		assertEquals("android.resource://" + game.getPackageName() + "/" + game.getResources().getIdentifier("dummy", "raw", game.getPackageName()),
				shadowOf(video).getVideoURIString());
		engine.VideoViewPause();
		idle();
		assertTrue(engine.VideoViewIsPause());
		engine.VideoViewResume();
		idle();
		assertFalse(engine.VideoViewIsPause());
		// Stopping removes the VideoView from the layout and clears the playing state.
		engine.VideoViewStopPlayback();
		idle();
		assertTrue(find(VideoView.class).isEmpty());
		assertFalse(engine.VideoViewIsPlay());

		// without the movie file the dummy's prepare ends the play
		engine.VideoView();
		idle();
		// Robolectric never prepares the media itself, so the prepared callback is fired by hand.
		shadowOf(find(VideoView.class).get(0)).getOnPreparedListener().onPrepared(new MediaPlayer());
		assertFalse(engine.VideoViewIsPlay());
		engine.VideoViewStopPlayback();
		idle();
	}

	@Test
	public void outwardLinksStartTheirIntents() {
		// With false the intent is an implicit VIEW; with true it targets the com.android.browser
		// package.
		engine.OpenExtBrowser("https://example.org/a", false);
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertNull(intent.getComponent());
		engine.OpenExtBrowser("https://example.org/a", true);
		assertEquals("com.android.browser", shadowOf(game).getNextStartedActivity().getComponent().getPackageName());
		// on a device without that browser, another one opens
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Activity checking is switched on and only this browser is registered for the implicit
		// intent. The explicit target then cannot resolve, and the call falls back to an intent
		// with no component.
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "org.example.browser";
		browser.activityInfo.name = "org.example.browser.Browse";
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(intent, browser);
		engine.OpenExtBrowser("https://example.org/a", true);
		assertNull(shadowOf(game).getNextStartedActivity().getComponent());
		// Checking is switched off again so that later intents need no registered handler.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		engine.OpenWebUrl("https://example.org/b");
		assertEquals(Uri.parse("https://example.org/b"), shadowOf(game).getNextStartedActivity().getData());
		// The text is put into the share link as its text query parameter.
		engine.OpenTwitterApp("hello");
		assertEquals("http://twitter.com/share?text=hello", shadowOf(game).getNextStartedActivity().getDataString());
		// Mail is sent with SENDTO and a mailto URI for the address, with the subject as an extra.
		engine.CallMailer("Help", "Body", "support@example.org");
		intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, intent.getAction());
		assertEquals("mailto:support@example.org", intent.getDataString());
		assertEquals("Help", intent.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void deviceAndAppFacts() {
		// The same version name is sent to the engine at start, as StartTest checks.
		assertEquals("1.8.8", engine.GetVersionName());
		assertEquals(game.getString(game.getResources().getIdentifier("storage_url", "string", game.getPackageName())), engine.GetStorageURL());
		assertEquals(android.os.Build.MODEL, engine.GetModelName());
		assertEquals(android.os.Build.VERSION.RELEASE, engine.GetOsVersionName());
		assertTrue(engine.GetStorageFreeSize() >= 0);
		assertTrue(engine.GetNativeAllocSize() >= 0 && engine.GetNativeFreeSize() >= 0);
		// Being online needs an active network that is connected, so having no network, or a
		// disconnected Wi-Fi network, reads as offline.
		assertTrue(engine.IsNetworkOnLine());
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(engine.IsNetworkOnLine());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
		assertFalse(engine.IsNetworkOnLine());

		// Mode 1 is mode 0 divided by 1000 (for example 90500 ms gives 90), and mode 2 returns 0.
		SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 90500);
		long ms = engine.GetSystemUpdateTime(0);
		assertEquals(ms / 1000, engine.GetSystemUpdateTime(1));
		assertEquals(0, engine.GetSystemUpdateTime(2));
	}

	@Test
	public void clearCacheKeepsShaderCachesAndClipboardCopies() throws Exception {
		// Clearing empties the cache tree recursively. It keeps the cache directory and the shader
		// cache folder itself but still deletes that folder's contents.
		File cache = game.getCacheDir();
		File shaders = new File(cache, "gl_shaders_cache");
		new File(shaders, "inner").mkdirs();
		new File(cache, "dir/sub").mkdirs();
		new File(cache, "a.tmp").createNewFile();
		engine.ClearCache();
		assertTrue(cache.exists());
		assertTrue(shaders.exists());
		assertFalse(new File(shaders, "inner").exists());
		assertFalse(new File(cache, "dir").exists());
		assertFalse(new File(cache, "a.tmp").exists());

		// The clip is read only after idling the looper.
		engine.CopyToClipboard("friend code 1234");
		idle();
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("friend code 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void sensorReadingsFollowTheDisplayRotation() {
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric has no accelerometer by default, so one is added before activation.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// The adapter is kept in a static field on spActivity, and that is where the test reads
		// it.
		engine.ActivateSensorAdapter();
		SensorAdapter adapter = spActivity.m_cSensorAdapter;
		assertTrue(shadowOf(sensors).hasListener(adapter));

		// At 90 degrees x and y are swapped and the new x is negated, so (1, 2, 9.8) reaches the
		// engine as (-2.00, 1.00, 9.80).
		shadowOf(spActivity.ms_display).setRotation(Surface.ROTATION_90);
		WrapJNI.initDBG();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { 1f, 2f, 9.8f }).build());
		assertEquals("SetAccMotion(-2.00,1.00,9.80,1)\n", WrapJNI.getDBG());

		// Stopping unregisters the listener and restarting registers one again. The static field
		// is read afresh after the restart.
		controller.pause().stop();
		assertFalse(shadowOf(sensors).hasListener(adapter));
		controller.restart().resume();
		assertTrue(shadowOf(sensors).hasListener(spActivity.m_cSensorAdapter));

		engine.InactiveSensorAdapter();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		controller.pause().stop().restart().resume();
		assertTrue("switched off by the engine, it stays off", shadowOf(sensors).getListeners().isEmpty());
		// The rotation lives on a static display, so it is set back to 0 for later tests.
		shadowOf(spActivity.ms_display).setRotation(Surface.ROTATION_0);
	}

	@Test
	public void localNotificationsAreScheduledCancelledAndPosted() throws Exception {
		AlarmManager alarms = (AlarmManager) game.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager shadowAlarms = shadowOf(alarms);
		long before = System.currentTimeMillis();
		// The trigger must fall 60 s after the call, bounded by the clock read before and after
		// it.
		game.setLocalNotificationAfterSeconed(1, 60, "Stamina", "Full again");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.peekNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

		game.setLocalNotificationAfterDay(2, 1, "Bonus", "Daily bonus");
		assertEquals(2, shadowAlarms.getScheduledAlarms().size());
		// The date is parsed as yyyy-MM-ddTHH:mm:ss in local time, and an alarm is matched to it
		// within one second.
		game.setLocalNotificationDate(3, "2030-01-02T03:04:05", "Event", "Starts");
		Calendar when = Calendar.getInstance();
		when.set(2030, Calendar.JANUARY, 2, 3, 4, 5);
		boolean found = false;
		for (ShadowAlarmManager.ScheduledAlarm a : shadowAlarms.getScheduledAlarms()) {
			found |= Math.abs(a.getTriggerAtMs() - when.getTimeInMillis()) < 1000;
		}
		assertTrue(found);
		// An unparsable date schedules nothing, so the count stays at 3.
		game.setLocalNotificationDate(4, "next tuesday", "Bad", "date");
		assertEquals(3, shadowAlarms.getScheduledAlarms().size());
		// Cancelling by id removes those two alarms, leaving only id 1.
		game.cancelLocalNotification(2);
		game.cancelLocalNotification(3);
		assertEquals(1, shadowAlarms.getScheduledAlarms().size());

		// the alarm's broadcast, as the system delivers it
		new LocalNotificationBroadcastReceiver().onReceive(game.getApplicationContext(), shadowOf(alarm.operation).getSavedIntent());
		NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted under the id it was scheduled with, and carries its title and
		// text as extras.
		Notification posted = shadowOf(manager).getNotification(1);
		assertEquals("Stamina", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Full again", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("ShinoMas", manager.getNotificationChannel(posted.getChannelId()).getName().toString());
		assertEquals(game.getResources().getIdentifier("ic_notification", "drawable", game.getPackageName()),
				posted.getSmallIcon().getResId());
		// Tapping the notification opens the ShinoMas activity.
		Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(ShinoMas.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void urlSchemeDataArrivesOnResume() {
		// A plain launch carries no URL data.
		assertFalse(engine.IsReceiveMCData());
		controller.pause();
		// The intent arrives while the game is paused and is parsed on resume. Each query
		// parameter has its own getter, and a parameter that is absent reads as "".
		controller.newIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("shinomas://login?access_token=AT&token_type=Bearer&id_token=ID&expires_in=3600&state=s1")));
		controller.resume();
		assertTrue(engine.IsReceiveMCData());
		assertEquals("AT", engine.GetMC_AccessToken());
		assertEquals("Bearer", engine.GetMC_TokenType());
		assertEquals("ID", engine.GetMC_IdToken());
		assertEquals("3600", engine.GetMC_ExpiresIn());
		assertEquals("s1", engine.GetMC_State());
		assertEquals("", engine.GetMC_PlatformId());
		assertTrue(engine.GetURLSchemeURL().startsWith("shinomas://login?"));
		// The engine clears the flag. Because the same intent is parsed only once, another resume
		// does not set it again.
		engine.SetReceivedMCDataFlag(false);
		controller.pause().resume();
		assertFalse("the same intent is read once", engine.IsReceiveMCData());

		controller.pause();
		// An opaque URI has no query to read, so only the URL is updated.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shinomas:open")));
		controller.resume();
		assertEquals("shinomas:open", engine.GetURLSchemeURL());
		assertFalse("an opaque link carries no MC data", engine.IsReceiveMCData());
	}

	@Test
	public void sdkCallsAnswerTheEngine() throws Exception {
		// The check answers asynchronously through the engine log. With a newer version code on
		// the server, the answer starts with 1 followed by a version name.
		server.setLatestVersionCode(29);
		WrapJNI.initDBG();
		engine.checkGameVersion();
		waitFor(() -> WrapJNI.getDBG().contains("onCheckGameVersion"));
		assertTrue(WrapJNI.getDBG(), WrapJNI.getDBG().contains("onCheckGameVersion(1,1.8.9,"));
		WrapJNI.initDBG();
		// A reply with code 0 gives flag 0 and empty fields, and so does code 1 when it carries no
		// data.
		server.answerNext("/sdk/basic/gversion", "0", "down", "");
		engine.checkGameVersion();
		waitFor(() -> WrapJNI.getDBG().contains("onCheckGameVersion"));
		assertEquals("onCheckGameVersion(0,,,)\n", WrapJNI.getDBG());
		WrapJNI.initDBG();
		server.answerNext("/sdk/basic/gversion", "1", "ok", "");
		engine.checkGameVersion();
		waitFor(() -> WrapJNI.getDBG().contains("onCheckGameVersion"));
		assertEquals("a reply without data still answers", "onCheckGameVersion(0,,,)\n", WrapJNI.getDBG());

		assertTrue(engine.isFzSDK());
		// The SDK config loads asynchronously, and the login below needs it.
		waitFor(() -> com.fz.gamesdk.FZGSDK.getSdkConfig(game) != null);
		loginAs("13900000001", "pw");
		assertEquals("LEVEL1", engine.addGameTime(30));
		// The role is sent to the setarea endpoint, with the name and level exactly as passed.
		engine.setRoleInfo("r9", "Kagura", "12");
		waitFor(() -> server.requests("/sdk/acc/setarea").size() == 1);
		assertEquals("Kagura", server.requests("/sdk/acc/setarea").get(0).getString("roleName"));
		assertEquals("12", server.requests("/sdk/acc/setarea").get(0).getString("roleLevel"));
	}
}
