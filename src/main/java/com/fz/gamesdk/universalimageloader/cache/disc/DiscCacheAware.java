package com.fz.gamesdk.universalimageloader.cache.disc;

import java.io.File;

/**
 * Provides storing files into disc cache
 * 
 * 
 */
public interface DiscCacheAware {
	/** Returns cached file for image URI */
	File get(String imageUri);

	/** Saves image file into disc cache */
	void put(String key, File file);

	/** Removes all saved files */
	void clear();
}
