package com.fz.gamesdk.universalimageloader.core.assist;

/**
 * Type of image scaling during decoding
 * 
 *
 */
public enum ImageScaleType {

	/** Image won't be resized */
	NONE,

	/** Image will be shrunk to the power of 2 (2, 4, 8, etc) to fit the target size. Image will be returned in larger size if target
	 * size is less than image size */
	IN_SAMPLE_POWER_OF_2,

	/** Image will be shrunk by an integer calculated by on original size and target size. Image will be returned in larger size if target
	 * size is less than image size */
	IN_SAMPLE_INT,

	/** Image will be resized exactly to target size */
	EXACTLY,
	/** Image will be resized exactly to target size. If aspect ratio of image differs from aspect ratio of target size then image will be
	 * stretched. */
	EXACTLY_STRETCHED
}
