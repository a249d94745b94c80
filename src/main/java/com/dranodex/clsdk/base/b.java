/*
 * Abstract receiver for the four application lifecycle calls, attach, create, terminate and
 * configuration change, each under an onProxy name.
 */
package com.dranodex.clsdk.base;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 应用代理：由meta-data cl_single_game_proxy_name / cl_single_plugin_proxy_name 指定，
 * 需要无参构造方法
 */
public abstract class b {

    public abstract void onProxyAttachBaseContext(Context base);

    public abstract void onProxyCreate();

    public abstract void onProxyTerminate();

    public abstract void onProxyConfigurationChanged(Configuration newConfig);
}
