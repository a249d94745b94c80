/*
 * A singleton that holds the loaded coupons, the enabled flag and the pending listener. check
 * stores the listener and fetches coupons through Http.async. The parsed answer comes back in
 * onLoaded through Http.onMain. With no server, or with the service off, onFlowFinished runs the
 * listener at once. Otherwise the VIP dialog starts, and the listener waits until onFlowFinished
 * is called later.
 */
package cn.m4399.operate.coupon;

import android.text.TextUtils;
import android.util.Log;

import cn.m4399.operate.OpeInitedListener;
import cn.m4399.operate.provider.SdkInfoProvider;
import cn.m4399.operate.support.network.Http;
import cn.m4399.operate.support.persist.SdkPreference;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads the user's coupons from the platform server and runs the coupon dialogs; the pending
 * login runs when they are done.
 */
public class CouponManager {
    private static final String TAG = "operate.coupon";
    static final String COUPONS_PATH = "coupon/coupons.json";
    private static final CouponManager sInstance = new CouponManager();

    private CouponData coupons = new CouponData();
    private boolean enabled;
    private OpeInitedListener pendingLogin;

    public static CouponManager getInstance() {
        return sInstance;
    }

    /**
     * Whether the coupon service is on: the server answered with "enabled": true.
     */
    public boolean isEnabled() {
        return enabled;
    }

    CouponData getCoupons() {
        return coupons;
    }

    OpeInitedListener getPendingLogin() {
        return pendingLogin;
    }

    /**
     * Checks the user's coupons and shows them; the login runs once the flow has finished.
     */
    public void check(OpeInitedListener login) {
        // The listener is stored before any early return, so each path can hand it to
        // onFlowFinished.
        pendingLogin = login;
        String url = Http.url(COUPONS_PATH);
        if (url == null) {
            Log.v(TAG, "no platform server, no coupons");
            enabled = false;
            onFlowFinished();
            return;
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("game_key", SdkInfoProvider.getInstance().getConfig().getGameKey());
        params.put("device", SdkInfoProvider.getInstance().id());
        params.put("uid", SdkInfoProvider.getInstance().getUser().uid);
        // The stored record goes with the request, under the key of the uid held before the
        // server's answer replaces that uid.
        params.put("record", SdkPreference.get(CouponData.preferenceKey(), ""));
        final String request = url + "?" + Http.query(params);
        Http.async(new Runnable() {
            @Override
            public void run() {
                // A network or JSON failure leaves payload null, and onLoaded then treats the
                // service as off.
                JSONObject payload = null;
                try {
                    payload = new JSONObject(Http.get(request));
                } catch (Exception e) {
                    Log.e(TAG, "load coupons failed: " + e.getMessage());
                }
                final JSONObject loaded = payload;
                Http.onMain(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(loaded);
                    }
                });
            }
        });
    }

    private void onLoaded(JSONObject payload) {
        // A null payload or a missing "enabled" gives false, and the flow ends at once.
        enabled = payload != null && payload.optBoolean("enabled");
        if (!enabled) {
            Log.v(TAG, "coupon service is off");
            onFlowFinished();
            return;
        }
        // The server's uid replaces the user's uid. A payload without one sets it to "", which
        // also changes preferenceKey.
        SdkInfoProvider.getInstance().getUser().uid = payload.optString("uid");
        coupons = CouponData.parse(payload);
        VipCouponReminder.showVipCoupon();
    }

    /**
     * Records in the user's record that the dialog of this type was shown.
     */
    void markShown(int type) {
        // The record is JSON with a comma list under "shown". An empty store with type 2 gives
        // {"shown":"2"}, then type 3 gives "2,3". Types are not checked for repeats, so marking 2
        // again gives "2,3,2".
        try {
            String stored = SdkPreference.get(CouponData.preferenceKey(), "");
            JSONObject record = TextUtils.isEmpty(stored) ? new JSONObject() : new JSONObject(stored);
            String shown = record.optString("shown");
            record.put("shown", TextUtils.isEmpty(shown) ? String.valueOf(type) : shown + "," + type);
            SdkPreference.set(CouponData.preferenceKey(), record.toString());
        } catch (JSONException e) {
            Log.e(TAG, "mark shown failed: " + e.getMessage());
        }
    }

    /**
     * Runs the pending login, once.
     */
    void onFlowFinished() {
        Log.v(TAG, "coupon flow finished");
        // The field is cleared before the call, so a second onFlowFinished, or one made from
        // inside the listener, cannot run the same login twice.
        OpeInitedListener login = pendingLogin;
        pendingLogin = null;
        if (login != null) {
            login.onInitFinished();
        }
    }
}
