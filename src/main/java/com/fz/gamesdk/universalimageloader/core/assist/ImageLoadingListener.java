package com.fz.gamesdk.universalimageloader.core.assist;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Listener for image loading process.
 * Only for view.<br />
 * <b>NOTE:</b> Methods of this interface will be called on UI thread.
 * 
 * 图像加载过程中的监听器。
 * 
 */
public interface ImageLoadingListener {
	/**
	 * All callbacks run on the UI thread, so implementations should return quickly and do no
	 * blocking work.
	 */
	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	void onLoadingCancelled(String imageUri, View view);
}
