/*
 * Splits the server's coupon payload into four optional parts: "priority" and "ordinary" titles,
 * "expiring" info and "vip" info. Each part is filled by the shared CouponInfo.parse, and a part
 * whose key is absent stays null. preferenceKey ties the stored record of shown dialogs to the
 * current user id.
 */
package cn.m4399.operate.coupon;

import cn.m4399.operate.provider.SdkInfoProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons, one part a dialog; a part the payload lacks stays null and its dialog is
 * skipped.
 */
class CouponData {
    CouponFlow.CouponTitles priorityCoupons;
    CouponFlow.CouponTitles ordinaryCoupons;
    CouponReminder.ExpiringInfo expiringCoupons;
    VipCouponReminder.VipCouponInfo vipCoupons;

    /**
     * The key of the user's record of the coupon dialogs.
     */
    static String preferenceKey() {
        // The key follows the current uid, so uid "123" gives "key_coupon_record_123".
        // CouponManager replaces the uid from the server payload, so the key read before loading
        // can differ from the key used after it.
        return "key_coupon_record_" + SdkInfoProvider.getInstance().getUser().uid;
    }

    static CouponData parse(JSONObject payload) {
        CouponData data = new CouponData();
        // Each part gets its own fresh object, so no two parts share a coupon list.
        data.priorityCoupons = parse(payload.optJSONObject("priority"), new CouponFlow.CouponTitles());
        data.ordinaryCoupons = parse(payload.optJSONObject("ordinary"), new CouponFlow.CouponTitles());
        data.expiringCoupons = parse(payload.optJSONObject("expiring"), new CouponReminder.ExpiringInfo());
        data.vipCoupons = parse(payload.optJSONObject("vip"), new VipCouponReminder.VipCouponInfo());
        return data;
    }

    /**
     * Returns the very object passed in once it is filled, or null when the JSON part is missing,
     * and then that object is dropped.
     */
    private static <T extends CouponInfo> T parse(JSONObject json, T info) {
        if (json == null) {
            return null;
        }
        info.parse(json);
        return info;
    }

    static class CouponInfo {
        JSONObject extra;
        /**
         * parse appends to this list, so parsing twice into the same object would list each coupon
         * twice.
         */
        List<Item> coupons = new ArrayList<>();
        String reportKey;
        String claimData;
        int autoMode;

        /**
         * A missing key gives "" for the strings, 0 for autoMode and null for extra.
         */
        public void parse(JSONObject payload) {
            extra = payload.optJSONObject("extra");
            reportKey = payload.optString("report_key");
            claimData = payload.optString("claim_data");
            autoMode = payload.optInt("auto_mode");
            JSONArray list = payload.optJSONArray("coupons");
            // A missing "coupons" array leaves the list empty. Entries that are not objects are
            // skipped, so [{...}, 5] yields one item.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject json = list.optJSONObject(i);
                if (json != null) {
                    coupons.add(new Item(json));
                }
            }
        }

        static class Item {
            final String id;
            final String name;
            final String desc;
            final String quota;
            final String condition;
            final String expireDesc;

            Item(JSONObject json) {
                id = json.optString("id");
                name = json.optString("name");
                desc = json.optString("desc");
                quota = json.optString("quota");
                condition = json.optString("condition");
                expireDesc = json.optString("expire_desc");
            }
        }
    }
}
