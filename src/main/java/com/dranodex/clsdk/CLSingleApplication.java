/*
 * Application entry point that hands each application lifecycle callback to the CLSingleSdk
 * singleton, always after the platform's own handling.
 */
package com.dranodex.clsdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 应用入口，把Application的生命周期交给CLSingleSdk
 */
public class CLSingleApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so the sdk has the base context before any
        // application creation work.
        CLSingleSdk.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CLSingleSdk.getInstance().onAppCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The platform calls onTerminate only in emulated processes; on real devices the process
        // is killed without it.
        CLSingleSdk.getInstance().onAppTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CLSingleSdk.getInstance().onAppConfigurationChanged(this, newConfig);
    }
}
