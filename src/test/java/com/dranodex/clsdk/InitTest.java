/*
 * Covers CLSingleSdk.init across the check modes chosen by setTapClientId, setTapV4ClientId with
 * setTapV4ClientToken, setHykbGameId and setM4399GameKey. With none set, plugins, ads and the
 * permission request start at once. A check may first show a TransparentFullscreenDialog layer and
 * start ads only after main-looper idling or a callback. The classes on the other side expose
 * static startups, callback, listener and param fields that the tests read or invoke directly.
 * setUp clears ids, startups, ad records and the cached layer, then builds a fresh activity.
 */
package com.dranodex.clsdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;

import com.dranodex.clsdk.d.TransparentFullscreenDialog;
import com.dranodex.clsdk.floating.FloatingManager;
import com.dranodex.clsdk.plugin.CLSingleAd;
import com.dranodex.clsdk.plugin.CLSingleData;
import com.dranodex.clsdk.plugin.CLSingleJoint;
import com.dranodex.clsdk.utils.PreferencesUtil;
import com.m3839.sdk.single.UnionFcmSDK;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.core.TapTapSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import testing.Env;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private final CLSingleSdk sdk = CLSingleSdk.getInstance();
    private Activity activity;
    /**
     * Counts calls of the init listener; each finished pass adds one.
     */
    private int heard;

    @Before
    public void setUp() {
        sdk.setTapClientId(null);
        sdk.setTapV4ClientId(null);
        sdk.setTapV4ClientToken(null);
        sdk.setHykbGameId(null);
        sdk.setM4399GameKey(null);
        AntiAddictionUIKit.startups.clear();
        TapTapCompliance.startups.clear();
        CLSingleAd.getInstance().records.clear();
        // The layer is kept for the activity that it was made for.
        Env.setField(sdk, "mTransparentFullscreenDialog", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        FloatingManager.getInstance().destroyFloatingView();
    }

    private void init() {
        sdk.init(activity, () -> heard++);
    }

    private int ads() {
        return CLSingleAd.getInstance().records.size();
    }

    private Dialog layer() {
        return Env.field(sdk, "mTransparentFullscreenDialog");
    }

    private static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutChecksInitStartsThePluginsAndTheAdsAtOnce() {
        init();
        // Without any check, one ad start and one listener call happen inside init itself, with no
        // idling, and READ_PHONE_STATE is the last permission requested.
        assertEquals(1, ads());
        assertEquals(1, heard);
        assertTrue(CLSingleJoint.getInstance().records.contains("init:Activity"));
        assertTrue(CLSingleData.getInstance().records.contains("initOnActivity:Activity"));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void tapV3CoversTheGameUntil500AndStartsAgainOnClose() {
        sdk.setTapClientId("v3");
        init();
        // The layer shows and ads wait; idle() runs the queued work that closes the layer and
        // starts them.
        assertTrue(layer() instanceof TransparentFullscreenDialog && layer().isShowing());
        assertEquals(0, ads());

        idle();
        assertFalse(layer().isShowing());
        assertEquals(1, ads());
        assertEquals(1, heard);

        // Code 1030 leaves startups at one, while 9002 adds a second startup; ads start again only
        // after the next idle.
        AntiAddictionUIKit.callback.onCallback(1030, null);
        assertEquals(1, AntiAddictionUIKit.startups.size());
        AntiAddictionUIKit.callback.onCallback(9002, null);
        assertEquals(2, AntiAddictionUIKit.startups.size());
        idle();
        assertEquals(2, ads());
    }

    @Test
    public void aRecreatedActivityGetsItsOwnLayer() {
        sdk.setTapClientId("v3");
        init();
        idle();
        // A second init from a new activity must create a layer owned by that activity, not reuse
        // the cached one.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        init();
        assertEquals(activity, layer().getOwnerActivity());
    }

    @Test
    public void tapV4NeedsIdAndTokenAndStartsAgainOnExitOrClose() {
        sdk.setTapV4ClientId("v4");
        // With an id but no token the check is skipped: no compliance startup happens and ads
        // start directly.
        init();
        assertEquals(0, TapTapCompliance.startups.size());
        assertEquals(1, ads());

        sdk.setTapV4ClientToken("token");
        init();
        assertTrue(layer().isShowing());
        // With both set, the layer shows and the event options carry the channel value asserted
        // here.
        assertEquals("taptap", TapTapSdk.eventOptions.channel);
        idle();
        assertFalse(layer().isShowing());
        assertEquals(2, ads());

        // After the single startup from init, two of these three codes start it again, giving
        // three in all.
        TapTapCompliance.callback.onComplianceResult(1000, null);
        TapTapCompliance.callback.onComplianceResult(9002, null);
        TapTapCompliance.callback.onComplianceResult(1050, null);
        assertEquals(3, TapTapCompliance.startups.size());
    }

    @Test
    public void hykbStartsTheAdsOnlyForASignedInUser() {
        sdk.setHykbGameId("hykb");
        init();
        // Ads wait until idle; once started, neither listener result adds another ad start.
        assertEquals(0, ads());
        idle();
        assertEquals(1, ads());
        assertEquals(0, UnionFcmSDK.param.orientation);

        UnionFcmSDK.listener.onSucceed(null);
        UnionFcmSDK.listener.onFailed(1, "no");
        assertEquals(1, ads());
    }

    @Test
    public void gameKeyStartsTheAdsWhenTheOperateInitFinishes() {
        sdk.setM4399GameKey("key");
        init();
        // This path finishes asynchronously, so idleUntil waits for the ad start, and the callback
        // message must have been logged exactly once.
        Env.idleUntil(() -> ads() == 1);
        assertEquals(1, logged("4399防沉迷回调"));
    }

    @Test
    public void twoChecksStartTheAdsOncePerPass() {
        // With two checks, each pass ends in an ad start and a listener call, giving two of each
        // after a single idle.
        sdk.setTapClientId("v3");
        sdk.setHykbGameId("hykb");
        init();
        idle();
        assertEquals(2, ads());
        assertEquals(2, heard);
    }

    @Test
    public void initRefusesANullActivityOrListener() {
        // A null activity or listener throws before any ad starts.
        assertThrows(RuntimeException.class, () -> sdk.init(null, () -> heard++));
        assertThrows(RuntimeException.class, () -> sdk.init(activity, null));
        assertEquals(0, ads());
    }

    @Test
    public void theUserIdIsSavedOnceAndReused() {
        // The stored user id is blanked first, so the first init writes a new 36-character id, and
        // both inits pass that same saved id to their startups.
        PreferencesUtil.putString(activity, "P_F_PRI", "kui", "");
        sdk.setTapClientId("v3");
        init();
        String saved = PreferencesUtil.getString(activity, "P_F_PRI", "kui", "");
        assertEquals(36, saved.length());
        init();
        assertEquals(saved, AntiAddictionUIKit.startups.get(0));
        assertEquals(saved, AntiAddictionUIKit.startups.get(1));
    }

    /**
     * Counts log entries tagged CLSingleSdk whose message equals msg exactly.
     */
    private static long logged(String msg) {
        return ShadowLog.getLogsForTag("CLSingleSdk").stream().filter(l -> l.msg.equals(msg)).count();
    }

    @Test
    public void permissionsAreAskedAgainAfterTheLayerAndFinishOnceAnswered() {
        String asked = "request permissions [" + Manifest.permission.READ_PHONE_STATE + "]";
        sdk.setTapClientId("v3");
        init();
        assertEquals(1, logged(asked));
        // The request code is read so that the answers below are routed back as the sdk's own
        // request.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The request is interrupted (no answers), so the end of the layer asks again.
        sdk.onRequestPermissionResult(activity, code, new String[0], new int[0]);
        idle();
        assertEquals(2, logged(asked));
        // No finish message until real answers arrive; the later result granting READ_PHONE_STATE
        // logs it once.
        assertEquals(0, logged("main activity request permissions finish"));

        sdk.onRequestPermissionResult(activity, code, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertEquals(1, logged("main activity request permissions finish"));
    }
}
