package com.fz.gamesdk.universalimageloader.core.decode;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

/**
 * Decoding can fail with IOException, which callers must handle or pass on.
 */
public interface ImageDecoder {
	/**
	 * Decodes image described by {@link ImageDecodingInfo} into {@link Bitmap}.
	 * 
	 * 
	 */
	Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException;
}
