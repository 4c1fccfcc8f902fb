package com.fz.gamesdk.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Displays bitmap in {@link ImageView}. Implementations can product some
 * animation effects for displayed image.
 * <p/>
 * 
 */
public interface BitmapDisplayer {
	/**
	 * Displays bitmap in {@link ImageView}.
	 * 
	 * @param bitmap  Bitmap to display
	 * @param imageAware   {@link ImageView} which should display image
	 * @return Bitmap which was attached to
	 *         {@link ImageView} to display.
	 */
	Bitmap display(Bitmap bitmap, ImageView imageAware);
}
