/*
 * Sets up the shared ImageLoader once per process: on the first init call it reads the default
 * display size and builds a configuration that limits memory-cached images to that size, uses five
 * loading threads and takes tasks in FIFO order. Later calls see isInited and do nothing.
 */
package com.fz.gamesdk.util;

import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageLoaderUtil {
    /**
     * Holds the configuration built by the first init that found the loader uninitialized; it
     * stays null until then.
     */
    protected static ImageLoaderConfiguration config;

    public static void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display mDisplay = wm.getDefaultDisplay();
            int w = mDisplay.getWidth();
            int h = mDisplay.getHeight();
            // 初始化configuration
            config = new ImageLoaderConfiguration.Builder(context)
                    .memoryCacheExtraOptions(w, h).threadPoolSize(5)
                    .tasksProcessingOrder(QueueProcessingType.FIFO)
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }

}
