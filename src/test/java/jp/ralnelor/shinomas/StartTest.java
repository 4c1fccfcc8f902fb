/*
 * Launches ShinoMas under Robolectric as the system would, then checks what reaches the engine log
 * and the SDK server. The tests cover the start-up calls, pause and resume, touch, gesture and key
 * input, and low memory and window settings. Each test calls WrapJNI.initDBG before reading
 * WrapJNI.getDBG, so its assertions see only the calls made by the step just run. SDK init is
 * asynchronous, so the first test waits for its config before comparing it with what the server
 * returned.
 */
package jp.ralnelor.shinomas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.fz.gamesdk.FZGSDK;
import com.fz.gamesdk.SdkTestSupport;

import dalnorix.WrapJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/**
 * ShinoMas launched as Android launches it, with the engine stand-in: what reaches the engine
 * (WrapJNI.getDBG) and the SDK server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends SdkTestSupport {

	@Test
	public void startInitialisesTheEngineAndRegistersWithTheSdk() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// The total memory of 3 GiB is sent to the engine in MB: 3 × 1024³ bytes / 1024 / 1024 =
		// 3072.
		memory.totalMem = 3L * 1024 * 1024 * 1024;
		shadowOf((ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		WrapJNI.initDBG();
		ShinoMas game = launchShinoMas(act).get();
		String engine = WrapJNI.getDBG();
		assertTrue(engine, engine.contains("initFileAASM(assets)"));
		assertEquals(game.getFilesDir().toString(), WrapJNI.getPath(0));
		assertEquals(game.getCacheDir().toString(), WrapJNI.getPath(1));
		// The two numbers after activity are not fixed, so only their digits are checked. The UUID
		// is checked as 36 characters of hex digits and dashes.
		assertTrue(engine, engine.matches("(?s).*initAppAct\\(activity,\\d+,\\d+\\).*"));
		assertTrue(engine, engine.matches("(?s).*setUUID\\([0-9a-f-]{36}\\).*"));
		assertTrue(engine, engine.contains("setVersionName(1.8.8)"));
		assertTrue(engine, engine.contains("setSizePysicalMemoryMB(3072)"));
		assertEquals(2, WrapJNI.getQualityLevel());
		assertTrue(ShinoMas.isVisible);

		// The init request carries the game id, and the returned config's ucerter_url is exposed
		// through getSdkConfig.
		waitFor(() -> FZGSDK.getSdkConfig(game) != null);
		assertEquals("1004", server.requests("/sdk/basic/init").get(0).optString("game_id"));
		assertEquals(server.config().optString("ucerter_url"), FZGSDK.getSdkConfig(game).getUcerter_url());
	}

	@Test
	public void lifecycleReachesTheEngine() {
		ActivityController<ShinoMas> controller = launchShinoMas(act);
		WrapJNI.initDBG();
		// Pause wraps sleepApp between sleepAppLock and sleepAppUnLock and marks the game as not
		// visible; resume wraps resumeApp in the same way.
		controller.pause();
		assertFalse(ShinoMas.isVisible);
		assertTrue(WrapJNI.getDBG().contains("sleepAppLock()\nsleepApp()\nsleepAppUnLock()"));
		controller.stop().start().resume();
		assertTrue(ShinoMas.isVisible);
		assertTrue(WrapJNI.getDBG().contains("sleepAppLock()\nresumeApp()\nsleepAppUnLock()"));

		// The killed list is cleared first, so a kill from an earlier test cannot satisfy the
		// check that destroy kills this process.
		ShadowProcess.clearKilledProcesses();
		controller.pause().stop().destroy();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void touchesAndGesturesReachTheEngineRelativeToTheView() {
		ShinoMas game = launchShinoMas(act).get();
		WrapJNI.initDBG();
		long t = SystemClock.uptimeMillis();
		// A down at (100,200), a move to x 180 and an up at x 260 within 20 ms. The engine gets
		// the down, move and up in view coordinates, plus a flick from the start point with some
		// horizontal speed and a vertical speed of 0.0.
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100f, 200f, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 180f, 200f, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 260f, 200f, 0));
		shadowOf(Looper.getMainLooper()).idle();
		String engine = WrapJNI.getDBG();
		assertTrue(engine, engine.contains("onDown(0,100,200)"));
		assertTrue(engine, engine.contains("onTouchDown(0,100,200)"));
		assertTrue(engine, engine.contains("onTouchMove(0,180,200)"));
		assertTrue(engine, engine.contains("onTouchUp(0,260,200)"));
		assertTrue(engine, engine.matches("(?s).*onFlick\\(0,100,200,[0-9.]+,0\\.0\\).*"));

		// two fingers down, the second one lifted: only it is up
		WrapJNI.initDBG();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[0].id = 0;
		ids[1].id = 1;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 10; at[0].y = 20; at[1].x = 300; at[1].y = 40;
		// The action puts pointer index 1 into the index bits, so only pointer id 1 at (300,40) is
		// reported as up.
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				2, ids, at, 0, 0, 1f, 1f, 0, 0, 0, 0));
		assertTrue(WrapJNI.getDBG(), WrapJNI.getDBG().contains("onTouchUp(1,300,40)"));
		assertFalse(WrapJNI.getDBG(), WrapJNI.getDBG().contains("onTouchUp(0,"));

		WrapJNI.initDBG();
		// The start time is moved 1 s on, and a 30 ms press that does not move gives a single tap.
		t = SystemClock.uptimeMillis() + 1000;
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 60f, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50f, 60f, 0));
		assertTrue(WrapJNI.getDBG().contains("onTapSingle(0,50,60)"));

		WrapJNI.initDBG();
		// Back goes to the engine as onBack alone, and the activity does not finish.
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("onBack()\n", WrapJNI.getDBG());
		assertFalse(game.isFinishing());
	}

	@Test
	public void lowMemoryAndWindowSettings() {
		ShinoMas game = launchShinoMas(act).get();
		WrapJNI.initDBG();
		game.onLowMemory();
		assertEquals("onLowMemory()\n", WrapJNI.getDBG());

		game.setSleepSuppression(true);
		// The flag change is applied on the looper, so it is idled before the window attributes
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		game.setSleepSuppression(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		for (boolean enabled : new boolean[] { true, false }) {
			game.SetLongpressEnabled(enabled);
			WrapJNI.initDBG();
			long t = SystemClock.uptimeMillis();
			game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0));
			// The press is held for 2 s of looper time, past the platform's long-press timeout,
			// before the up arrives.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
			game.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10f, 10f, 0));
			// a held press is a long press, and no tap, only while long press is enabled
			assertEquals(!enabled, WrapJNI.getDBG().contains("onTapSingle(0,10,10)"));
		}
	}
}
