package com.fz.gamesdk.universalimageloader.core.process;

import android.graphics.Bitmap;

/**
 * Makes some processing for bitmap after it was loaded but before it was displayed.
 * <b>NOTE:</b> This processor will be called before caching in memory. So if you make any changes to loaded {@link Bitmap} then it'll be
 * cached in changed bitmap.
 * If you want to placed unchanged bitmap in cache then make processing in new {@linkplain BitmapDisplayer displayer}.<br />
 * <b>NOTE:</b> Implementation must be thread safe.
 * 
 * @see BitmapDisplayer
 */
public interface BitmapProcessor {
	/**
	 * Processes necessary bitmap<br />
	 * <b>NOTE:</b> This method will be called on background thread
	 * 
	 * @param bitmap Original bitmap
	 * @return Processed bitmap
	 */
	Bitmap process(Bitmap bitmap);
}
