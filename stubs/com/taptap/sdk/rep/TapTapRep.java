package com.taptap.sdk.rep;

import com.taptap.sdk.rep.internal.TapRepResultCallback;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the link opener (not served by any registry here): a link that is an absolute URI
 * with a host is taken and recorded, anything else fails.
 */
public class TapTapRep {
    public static final int ERROR_INVALID_LINK = 1;
    public static final List<String> opened = new ArrayList<>();

    public static void open(String link, TapRepResultCallback callback) {
        try {
            URI uri = new URI(link);
            if (uri.getScheme() == null || uri.getHost() == null) {
                callback.onRepFail(ERROR_INVALID_LINK, "not an absolute link: " + link);
                return;
            }
        } catch (Exception e) {
            callback.onRepFail(ERROR_INVALID_LINK, e.getMessage());
            return;
        }
        opened.add(link);
        callback.onRepSuccess();
    }
}
