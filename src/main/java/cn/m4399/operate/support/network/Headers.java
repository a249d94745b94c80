/*
 * Builds the User-Agent sent with every platform request, naming the Android release and device
 * model.
 */
package cn.m4399.operate.support.network;

import android.os.Build;

public class Headers {

    public static String userAgent() {
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                + ") m4399operate/3.16.0";
    }
}
