package com.fz.gamesdk.dialog;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * A download request as the platform makes it for an app with legacy external storage (it targets
 * SDK 28): any public folder name is allowed. Robolectric's own shadow allows only the standard
 * folders from SDK 29 on, whatever the app targets.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
	@RealObject DownloadManager.Request request;

	@Implementation
	protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
		File folder = Environment.getExternalStoragePublicDirectory(dirType);
		folder.mkdirs();
		return request.setDestinationUri(Uri.fromFile(new File(folder, subPath)));
	}
}
