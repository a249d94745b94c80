/*
 * Holds the application context, set once by setContext, for static helpers that have no context
 * of their own.
 */
package cn.m4399.operate.support;

import android.content.Context;

public class AlContext {
    private static Context sAppContext;

    public static void setContext(Context context) {
        sAppContext = context.getApplicationContext();
    }

    public static Context appContext() {
        return sAppContext;
    }
}
