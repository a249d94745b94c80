/*
 * Robolectric tests of the coupon dialogs shown while AdGame.init runs. Each check writes a coupon
 * response into a folder served by a local PlatformServer, starts init on a fresh activity, then
 * follows the dialogs one by one: it waits for each new showing dialog, checks its texts and
 * layout, presses a button and waits for the next, until init's finish callback sets finished.
 * Saved preferences record what was shown and when the expiring notice may return, so later checks
 * within one test see the state left by earlier ones.
 */
package cn.m4399.operate.coupon;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import cn.m4399.operate.AdGame;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.persist.SdkPreference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import platform.PlatformServer;
import testing.Env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    private PlatformServer server;
    private File root;
    /**
     * Set by the init callback; next treats it as the end of the flow.
     */
    private boolean finished;

    @Before
    public void setUp() throws Exception {
        // Static state outlives a single test, so it is reset before each one.
        CouponSequence.firstShown = false;
        root = Env.folder();
        server = Env.serve(root);
    }

    @After
    public void tearDown() {
        // Stops the server each test started; the last test restarts it after stopping it, so
        // there is always one to stop here.
        server.stop();
    }

    /**
     * Builds one coupon group as JSON: count coupons with ids c1 to cN, names "coupon i" and quota
     * i, plus the given extra object and auto_mode, so part("{}", 2, 0) lists c1 and c2.
     */
    private static String part(String extra, int count, int autoMode) {
        StringBuilder coupons = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            // Commas go only between coupons, so a count of 0 gives an empty list.
            coupons.append(i == 1 ? "" : ",").append("{\"id\":\"c").append(i).append("\",\"name\":\"coupon ")
                    .append(i).append("\",\"quota\":\"").append(i).append("\",\"expire_desc\":\"soon\"}");
        }
        return "{\"report_key\":\"rk\",\"auto_mode\":" + autoMode + ",\"extra\":" + extra
                + ",\"coupons\":[" + coupons + "]}";
    }

    private void check(String parts) throws Exception {
        // Each check replaces the served file and then starts init on a fresh activity; parts must
        // begin with a comma because it follows the uid field.
        Env.write(root, CouponManager.COUPONS_PATH, "{\"enabled\":true,\"uid\":\"u7\"" + parts + "}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        finished = false;
        // Clears the recorded dialogs so a dialog from the previous check is not taken for a new
        // one.
        ShadowDialog.reset();
        AdGame.init(activity, new OperateConfig.Builder(activity).setGameKey("key").build(), () -> finished = true);
    }

    /** Waits for the next coupon dialog, or for the end of the flow (null). */
    private Dialog next(Dialog previous) {
        // Waits until the flow ends or a different dialog is the latest and showing; passing the
        // current dialog as previous keeps it from matching again.
        Env.idleUntil(() -> finished || (ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // finished wins even when a dialog appeared, so null means init has called back.
        return finished ? null : ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Res.id(id))).getText().toString();
    }

    private static void press(Dialog dialog, String id) {
        dialog.findViewById(Res.id(id)).performClick();
    }

    @Test
    public void initShowsVipThenPriorityThenOrdinaryThenExpiringThenFinishes() throws Exception {
        // Four groups: vip with seven coupons, priority with three and auto_mode 1, ordinary with
        // one, and expiring with two.
        check(",\"vip\":" + part("{\"title_vip\":\"VIP3\",\"title_month\":\"Dec\"}", 7, 0)
                + ",\"priority\":" + part("{\"title\":[\"first\",\"gift\"]}", 3, 1)
                + ",\"ordinary\":" + part("{\"title\":[\"daily\",\"gift\"]}", 1, 0)
                + ",\"expiring\":" + part("{\"title_1\":\"expiring\",\"not_reminding_days\":3}", 2, 0));

        Dialog vip = next(null);
        assertEquals("VIP3", text(vip, "m4399_ope_id_tv_coupon_dialog_title_level"));
        GridView vipList = (GridView) vip.findViewById(Res.id("m4399_ope_coupon_new_gv_list"));
        // The seven vip coupons are expected in three columns, with the list area capped at the
        // vip maximum height dimension.
        assertEquals(3, vipList.getNumColumns());
        assertEquals(Res.dimen("m4399_ope_coupon_vip_max_height"),
                (int) Env.field(vip.findViewById(Res.id("m4399_ope_coupon_vip_fl")), "maxHeight"));
        press(vip, "m4399_ope_id_btn_coupon_get");

        Dialog priority = next(vip);
        assertEquals("first", text(priority, "m4399_ope_id_tv_coupon_dialog_title_left"));
        // Closing the priority dialog instead of claiming still moves the flow on to the next
        // group.
        press(priority, "m4399_ope_id_iv_coupon_close");

        Dialog ordinary = next(priority);
        assertEquals("daily", text(ordinary, "m4399_ope_id_tv_coupon_dialog_title_left"));
        GridView list = (GridView) ordinary.findViewById(Res.id("m4399_ope_coupon_new_gv_list"));
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) list.getLayoutParams()).gravity);
        press(ordinary, "m4399_ope_id_btn_coupon_get");

        Dialog expiring = next(ordinary);
        assertEquals("expiring", text(expiring, "m4399_ope_id_tv_coupon_dialog_title_left"));
        // The finish callback must not run while the last dialog is still open.
        assertFalse(finished);
        press(expiring, "m4399_ope_id_btn_coupon_get");

        assertNull(next(expiring));
        // The record stored after the four dialogs is compared as an exact JSON string.
        assertEquals("{\"shown\":\"2,3,3,4\"}", SdkPreference.get(CouponData.preferenceKey(), ""));
        // Waits for exactly three claim posts, matching the three dialogs whose get button was
        // pressed: vip, ordinary and expiring.
        Env.idleUntil(() -> server.requests.stream().filter(r -> r.startsWith("POST /coupon/claim")).count() == 3);
    }

    @Test
    public void notRemindingSilencesTheExpiringDialogForItsDays() throws Exception {
        // One expiring coupon whose extra offers a not-reminding option for three days.
        String expiringOnly = ",\"expiring\":" + part("{\"not_reminding\":\"3 days\",\"not_reminding_days\":3}", 1, 0);
        check(expiringOnly);
        Dialog expiring = next(null);
        assertEquals("3 days", text(expiring, "m4399_ope_id_coupon_no_reminding"));
        // Ticks the not-reminding option before closing, so the close records that choice.
        press(expiring, "m4399_ope_id_coupon_select_container");
        press(expiring, "m4399_ope_id_iv_coupon_close");
        assertNull(next(expiring));
        JSONObject record = new JSONObject(SdkPreference.get(CouponData.preferenceKey(), ""));
        // The stored record must hold the choice under not_reminding.
        assertEquals("4", record.optString("not_reminding"));

        // The reminder value ends in _3, the days given in not_reminding_days.
        assertTrue(SdkPreference.get(CouponReminder.reminderKey(), "").endsWith("_3"));
        check(expiringOnly);
        // The same response right after shows no dialog while the silence lasts.
        assertNull(next(null));

        // Seconds since the epoch, four days back; stored in the "seconds_days" form with 3 days,
        // the silence has run out, so the next check shows the expiring dialog again.
        long fourDaysAgo = System.currentTimeMillis() / 1000 - 4 * 86400;
        SdkPreference.set(CouponReminder.reminderKey(), fourDaysAgo + "_3");
        check(expiringOnly);
        // instanceof also checks that the dialog shown is the sdk's CouponDialog.
        assertTrue(next(null) instanceof CouponDialog);
    }

    @Test
    public void aLaterCheckShowsOrdinaryOnlyRightAfterPriority() throws Exception {
        // Only a priority group, with two coupons and auto_mode 0.
        check(",\"priority\":" + part("{\"title\":[\"first\"]}", 2, 0));
        Dialog priority = next(null);
        // Two priority coupons are expected in a single column.
        assertEquals(1, ((GridView) priority.findViewById(Res.id("m4399_ope_coupon_new_gv_list"))).getNumColumns());
        press(priority, "m4399_ope_id_btn_coupon_get");
        // With no other groups the flow ends after this one dialog.
        assertNull(next(priority));

        String ordinaryAndExpiring = ",\"ordinary\":" + part("{\"title\":[\"daily\"]}", 1, 0)
                + ",\"expiring\":" + part("{\"title_1\":\"expiring\"}", 1, 0);
        // Ordinary and expiring groups together; ordinary is expected here because priority was
        // shown in the check before.
        check(ordinaryAndExpiring);
        Dialog ordinary = next(null);
        assertEquals("daily", text(ordinary, "m4399_ope_id_tv_coupon_dialog_title_left"));
        press(ordinary, "m4399_ope_id_btn_coupon_get");
        Dialog expiring = next(ordinary);
        assertEquals("expiring", text(expiring, "m4399_ope_id_tv_coupon_dialog_title_left"));
        press(expiring, "m4399_ope_id_btn_coupon_get");
        assertNull(next(expiring));

        // The same response again: ordinary is now skipped and the flow opens with the expiring
        // dialog.
        check(ordinaryAndExpiring);
        assertEquals("expiring", text(next(null), "m4399_ope_id_tv_coupon_dialog_title_left"));
    }

    @Test
    public void serviceOffOrServerDownEndsTheFlowAtOnce() throws Exception {
        // With the service disabled the flow must end without any dialog.
        Env.write(root, CouponManager.COUPONS_PATH, "{\"enabled\":false}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        finished = false;
        // This config is built without a game key.
        AdGame.init(activity, new OperateConfig.Builder(activity).build(), () -> finished = true);
        assertNull(next(null));

        // With the server stopped, init must still finish and show no dialog.
        server.stop();
        finished = false;
        AdGame.init(activity, new OperateConfig.Builder(activity).build(), () -> finished = true);
        assertNull(next(null));
        // Restarted so tearDown has a running server to stop.
        server = Env.serve(root);
    }
}
