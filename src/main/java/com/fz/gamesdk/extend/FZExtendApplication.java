/*
 * Forwards application start-up to the shared FZExtendSDK instance after the platform's own
 * onCreate has run.
 */
package com.fz.gamesdk.extend;

import android.app.Application;

public class FZExtendApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FZExtendSDK.getInstance().applicationOnCreate(this);
    }
}
