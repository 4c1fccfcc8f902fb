package com.fz.gamesdk.universalimageloader.cache.disc.naming;

/**
 * Generates names for files at disc cache
 * <br /><br /><br />
 */
public interface FileNameGenerator {
	/** Generates unique file name for image defined by URI */
	String generate(String imageUri);
}
