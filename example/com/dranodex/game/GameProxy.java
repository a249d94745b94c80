/*
 * Overrides four proxy hooks of its base class b: attach of the base context, create, terminate
 * and configuration change. Each one only writes a log line under the ExampleGame tag.
 */
package com.dranodex.game;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.dranodex.clsdk.base.b;

/**
 * The example game's app proxy, named by the meta-data cl_single_game_proxy_name.
 */
public class GameProxy extends b {
    private static final String TAG = "ExampleGame";

    @Override
    public void onProxyAttachBaseContext(Context base) {
        Log.i(TAG, "proxy attachBaseContext");
    }

    @Override
    public void onProxyCreate() {
        Log.i(TAG, "proxy create");
    }

    @Override
    public void onProxyTerminate() {
        Log.i(TAG, "proxy terminate");
    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "proxy configuration changed");
    }
}
