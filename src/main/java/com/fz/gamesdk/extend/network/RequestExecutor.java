package com.fz.gamesdk.extend.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's requests on a worker thread.
 */
public class RequestExecutor {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void doAsync(Runnable runnable) {
		executor.execute(runnable);
	}
}
