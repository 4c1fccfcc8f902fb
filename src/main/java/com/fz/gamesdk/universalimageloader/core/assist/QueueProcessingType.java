package com.fz.gamesdk.universalimageloader.core.assist;

/**
 * Defines queue processing type
 * <br /><br /><br />
 */
public enum QueueProcessingType {
	/** Tasks will be added to the end of queue */
	FIFO,
	/** Tasks will be added to the beginning of queue */
	LIFO
}
