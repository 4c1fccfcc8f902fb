package com.fz.gamesdk.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A fake implement for {@link BitmapDisplayer}, just returns the origin bitmap
 * <br /><br /><br />
 */
public final class FakeBitmapDisplayer implements BitmapDisplayer {

	/**
	 * Returns the same bitmap without attaching it to the view or animating anything.
	 */
	@Override
	public Bitmap display(Bitmap bitmap, ImageView imageAware) {
		return bitmap;
	}

}
