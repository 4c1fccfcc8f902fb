package com.fz.gamesdk.universalimageloader.cache.disc.naming;

/**
 * Names image file as image URI {@linkplain String#hashCode() hashcode}
 * <br /><br /><br />
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		// The result can be negative, and distinct URIs with equal hashes share one file name.
		return String.valueOf(imageUri.hashCode());
	}
}
