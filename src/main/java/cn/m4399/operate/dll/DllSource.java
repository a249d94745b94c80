/*
 * prepare fetches the server's descriptor on a background thread through Http.async. On that same
 * thread, fetch runs DllDownloader.run for the apk. The single outcome then goes to the caller's
 * progress through Http.onMain. A failed fetch or download gives a BAD result, and a success gives
 * OK with the descriptor.
 */
package cn.m4399.operate.dll;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlProgress;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Http;

import org.json.JSONObject;

import java.net.URL;

/**
 * The implementation that the platform server offers: its descriptor, then its apk.
 */
class DllSource {
    static final String DESCRIPTOR_PATH = "dll/descriptor.json";

    static void prepare(final String trackId, final AlProgress<DllDescriptor> progress) {
        // The URL is read on the calling thread, before the background work begins.
        final String url = Http.url(DESCRIPTOR_PATH);
        Http.async(new Runnable() {
            @Override
            public void run() {
                final AlResult<DllDescriptor> result = fetch(url);
                DLL.log.v("External DLL {0}: prepared {1}", trackId, result);
                Http.onMain(new Runnable() {
                    @Override
                    public void run() {
                        progress.onFinished(result);
                    }
                });
            }
        });
    }

    private static AlResult<DllDescriptor> fetch(String url) {
        final DllSourceInfo info;
        try {
            JSONObject json = new JSONObject(Http.get(url));
            info = DllAssets.parse(json, new DllSourceInfo());
            // The apk's address may be relative to the descriptor's.
            info.url = new URL(new URL(url), json.getString("url")).toString();
        } catch (Exception e) {
            return new AlResult<>(AlResult.BAD, "fetch descriptor failed: " + e.getMessage());
        }

        // A one-slot array lets the anonymous listener hand its result back. It is read right
        // after run returns, so the listener must have fired by then.
        final AlResult<?>[] downloaded = new AlResult<?>[1];
        new DllDownloader(info, new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                downloaded[0] = result;
            }
        }).run();
        if (!downloaded[0].success()) {
            // The download's failure text is carried over into the BAD result.
            return new AlResult<>(AlResult.BAD, downloaded[0].toString());
        }
        return new AlResult<DllDescriptor>(AlResult.OK, info);
    }

    /**
     * A descriptor plus the resolved apk address that the downloader is given.
     */
    static class DllSourceInfo extends DllDescriptor {
        String url;
    }
}
