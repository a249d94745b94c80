/*
 * Sends an event as a form of action, key, label, user id and device id to the "event" path. When
 * Http.url gives null, it only logs the event.
 */
package cn.m4399.operate;

import android.util.Log;

import cn.m4399.operate.provider.SdkInfoProvider;
import cn.m4399.operate.support.network.Http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the sdk's events to the platform server; without a server they are only logged.
 */
public class EventReporter {
    private static final String TAG = "operate.event";

    public static void report(int action) {
        // The one-argument form sends an empty key and label.
        report(action, "", "");
    }

    public static void report(int action, String key, String label) {
        String url = Http.url("event");
        Log.v(TAG, "report " + action + " " + key + " " + label + (url == null ? " (no server)" : ""));
        // No server means nothing is built or sent, and the log line carries the " (no server)"
        // mark.
        if (url == null) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("action", String.valueOf(action));
        params.put("key", key);
        params.put("label", label);
        params.put("uid", SdkInfoProvider.getInstance().getUser().uid);
        params.put("device", SdkInfoProvider.getInstance().id());
        Http.send(url, params);
    }
}
