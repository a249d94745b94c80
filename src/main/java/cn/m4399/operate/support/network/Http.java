/*
 * Small HTTP client for the platform server. url builds addresses from the server named in the
 * application meta-data, query encodes a form body, and get or post make blocking requests that
 * return the body text of a 200 response. send, async and onMain move work between one shared
 * background thread, where tasks run one at a time in queue order, and the main thread.
 */
package cn.m4399.operate.support.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.persist.SdkIO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to the platform server, whose base address is the application meta-data
 * {@value #SERVER_KEY}. Unset, {@link #url(String)} is null and the callers go on without it.
 */
public class Http {
    public static final String SERVER_KEY = "m4399_ope_server";
    private static final int TIMEOUT_MS = 10 * 1000;
    /**
     * With a single thread, requests never overlap and run in the order queued; one slow request
     * delays every later one.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so work posted through onMain runs on the main thread and can touch
     * views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * @return the address of path on the platform server, or null when no server is set.
     */
    public static String url(String path) {
        Context context = AlContext.appContext();
        Bundle meta;
        try {
            // Meta-data is read again on each call, not cached.
            meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // metaData is null when the application declares no meta-data at all.
        String server = meta == null ? null : meta.getString(SERVER_KEY);
        if (TextUtils.isEmpty(server)) {
            return null;
        }
        // Joins with exactly one slash when the server lacks a trailing one: server s and path p
        // give s/p, and server s/ gives s/p as well; a path that starts with a slash is not
        // trimmed.
        return server.endsWith("/") ? server + path : server + "/" + path;
    }

    public static String query(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Keys are appended as given while values are URL-encoded as UTF-8, and a null
                // value is sent empty: {a=1, b=null} gives a=1&b=, in the map's iteration order.
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // Reached only if UTF-8 were unsupported, which every Java platform must support.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * Posts the form to url off the main thread; a failure is only logged.
     */
    public static void send(final String url, Map<String, String> params) {
        // The body is encoded on the caller's thread before queuing, so later changes to params do
        // not reach it.
        final String body = query(params);
        async(new Runnable() {
            @Override
            public void run() {
                try {
                    // The response body is discarded.
                    post(url, body);
                } catch (IOException e) {
                    Log.e("operate.http", "send failed: " + e.getMessage());
                }
            }
        });
    }

    /** Runs work off the main thread. */
    public static void async(Runnable work) {
        EXECUTOR.execute(work);
    }

    public static void onMain(Runnable work) {
        // The work runs on a later pass of the main loop, even when called from the main thread.
        MAIN.post(work);
    }

    public static String get(String url) throws IOException {
        return request(url, "GET", null);
    }

    public static String post(String url, String body) throws IOException {
        return request(url, "POST", body);
    }

    private static String request(String url, String method, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        try {
            // Connect and read each time out after 10 seconds, so a stalled server fails the call
            // with an IOException instead of holding the executor.
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(method);
            conn.setRequestProperty("User-Agent", Headers.userAgent());
            if (body != null) {
                // Only a non-null body enables output and the form content type; get passes null
                // and sends none.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, other 2xx codes included, throws an IOException naming
            // the method, url and status.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(method + " " + url + ": HTTP " + conn.getResponseCode());
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Reads the whole response into memory in 8 KB chunks and decodes it as UTF-8 whatever
            // charset the server declares.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            // Runs on success and failure alike; SdkIO.close ignores null, which is what in still
            // is when the status check threw.
            SdkIO.close(in);
            conn.disconnect();
        }
    }
}
