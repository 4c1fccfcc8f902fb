/*
 * Checks the forced upgrade that registerGame starts: FZGUpgradeActivity downloads the apk through
 * DownloadManager, shows failure and progress on its button and label, then offers the install.
 * The test plays the download itself. It finds the request by the id the SDK keeps under
 * SP_KEY_DOWN_TOKEN and sets status and byte counts on its Robolectric shadow. It announces each
 * change either with a change notice on DownloadManagerPro.CONTENT_URI or with the completion
 * broadcast. LegacyStorageRequest is installed as a shadow so the request's public-folder
 * destination is accepted.
 */
package com.fz.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import com.fz.gamesdk.SdkTestSupport;
import com.fz.gamesdk.activity.FZGUpgradeActivity;
import com.fz.gamesdk.extend.FZExtendSDK;
import com.fz.gamesdk.extend.util.SPUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The forced upgrade that init starts: the apk comes from the server stand-in through the
 * device's DownloadManager, which the test plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyStorageRequest.class)
public class UpgradeTest extends SdkTestSupport {

	/**
	 * Runs the work due now on the main looper, without moving the clock.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void forcedUpgradeDownloadsAndOffersTheInstall() throws Exception {
		// is_force is set before registerGame so init reads a config that demands the upgrade.
		server.config().getJSONObject("upgrade").put("is_force", "1");
		FZExtendSDK.getInstance().registerGame(act, "1004", "landscape", null);
		waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
		FZGUpgradeActivity upgrade = Robolectric.buildActivity(FZGUpgradeActivity.class, shadowOf(act).getNextStartedActivity()).setup().get();
		idle();
		TextView ok = upgrade.findViewById(upgrade.getResources().getIdentifier("fzg_btn_update_ok", "id", upgrade.getPackageName()));
		assertEquals("开始更新", ok.getText().toString());
		ok.performClick();
		idle();
		assertEquals("正在下载…", ok.getText().toString());
		assertNotNull("the white label stays on a button", ok.getBackground());

		// the first try fails: the button offers to go on, its label white, and starts again
		DownloadManager manager = (DownloadManager) upgrade.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager shadowManager = Shadow.extract(manager);
		// The request is found by the id the activity stored when it enqueued the download.
		ShadowDownloadManager.ShadowRequest failed = Shadow.extract(shadowManager.getRequest(SPUtil.getSP(upgrade, "SP_KEY_DOWN_TOKEN", 0L)));
		failed.setStatus(DownloadManager.STATUS_FAILED);
		// The activity only looks at the download's state again after a change notice on this URI,
		// so each status change here is followed by one.
		upgrade.getContentResolver().notifyChange(com.fz.gamesdk.extend.util.DownloadManagerPro.CONTENT_URI, null);
		idle();
		assertEquals("继续下载", ok.getText().toString());
		assertEquals(Color.WHITE, ok.getCurrentTextColor());
		// The retry is followed through the id stored under SP_KEY_DOWN_TOKEN after this tap,
		// whichever request that now is.
		ok.performClick();
		idle();

		// the device's DownloadManager fetches the file from the server stand-in
		long id = SPUtil.getSP(upgrade, "SP_KEY_DOWN_TOKEN", 0L);
		DownloadManager.Request request = shadowManager.getRequest(id);
		ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
		assertEquals(server.url() + "/download/game.apk", shadowRequest.getUri().toString());
		File apk = new File(shadowRequest.getDestination().getPath());
		apk.getParentFile().mkdirs();
		// The file is really fetched from the server URL in the request and written to the
		// request's destination, so the install can point at an existing apk.
		try (InputStream in = new URL(shadowRequest.getUri().toString()).openStream(); FileOutputStream out = new FileOutputStream(apk)) {
			in.transferTo(out);
		}
		shadowRequest.setTotalSize(apk.length());
		// A total of apk.length() with half of it received must show as 50% on the progress label.
		shadowRequest.setBytesSoFar(apk.length() / 2);
		shadowRequest.setStatus(DownloadManager.STATUS_RUNNING);
		upgrade.getContentResolver().notifyChange(com.fz.gamesdk.extend.util.DownloadManagerPro.CONTENT_URI, null);
		idle();
		TextView percent = upgrade.findViewById(upgrade.getResources().getIdentifier("fzg_upgrade_pre", "id", upgrade.getPackageName()));
		assertEquals("50%", percent.getText().toString());

		shadowRequest.setBytesSoFar(apk.length());
		shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// Completion arrives as the download-complete broadcast naming the stored id, not as a
		// change notice.
		upgrade.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		idle();
		assertEquals("100%", percent.getText().toString());
		assertEquals("安装", ok.getText().toString());
		// The install is offered by starting an activity with the apk's path and the
		// package-archive MIME type.
		Intent install = shadowOf(upgrade).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

}
