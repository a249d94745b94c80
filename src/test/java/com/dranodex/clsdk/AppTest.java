/*
 * Checks how CLSingleSdk forwards and times things. Application callbacks reach the proxies named
 * in the cl_single_plugin_proxy_name meta-data, and activity callbacks reach registered
 * CLActivityAdapter instances. The play-time loop reports on onDestroy and shows a dialog outside
 * allowed hours, and the sub-package id is read from the plugin config. The sdk is a singleton, so
 * setUp clears the ids a test may set and the shared events list. tearDown restores the default
 * time zone, stops the loop, removes the floating view and drops the proxy meta-data.
 */
package com.dranodex.clsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;

import com.dranodex.clsdk.adapter.CLActivityAdapter;
import com.dranodex.clsdk.base.b;
import com.dranodex.clsdk.d.PlayTimeDialog;
import com.dranodex.clsdk.floating.FloatingManager;
import com.dranodex.clsdk.plugin.CLSingleData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import testing.Env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Static so that First and Second, which the sdk obtains by class name, can write into it;
     * entries read ClassName.event or Name.method.
     */
    static final List<String> events = new ArrayList<>();
    private final CLSingleSdk sdk = CLSingleSdk.getInstance();
    /**
     * The default zone as it was when this test instance was made, restored in tearDown after
     * setHour moves it.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Activity activity;

    /**
     * A b subclass that records each proxy callback under its runtime simple name, so Second,
     * which inherits all four, records as Second.
     */
    public static class First extends b {
        private void on(String event) {
            events.add(getClass().getSimpleName() + "." + event);
        }

        @Override
        public void onProxyAttachBaseContext(Context base) {
            on("attach");
        }

        @Override
        public void onProxyCreate() {
            on("create");
        }

        @Override
        public void onProxyTerminate() {
            on("terminate");
        }

        @Override
        public void onProxyConfigurationChanged(Configuration newConfig) {
            on("configuration");
        }
    }

    public static class Second extends First {
    }

    @Before
    public void setUp() {
        events.clear();
        sdk.setTapClientId(null);
        sdk.setTapV4ClientId(null);
        sdk.setHykbGameId(null);
        sdk.setM4399GameKey(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        sdk.stopLoopToGetTime();
        FloatingManager.getInstance().destroyFloatingView();
        Env.appInfo().metaData.remove("cl_single_plugin_proxy_name");
    }

    @Test
    public void theManifestProxiesHearTheAppCallbacksInOrder() {
        // The list holds a package-relative name with a leading dot, a fully qualified name, and
        // java.lang.String, which is not a b; the expected events contain only First and Second,
        // so the relative name is resolved and the other class yields no events.
        Env.appInfo().metaData.putString("cl_single_plugin_proxy_name",
                ".AppTest$First,com.dranodex.clsdk.AppTest$Second,java.lang.String");
        Application app = RuntimeEnvironment.getApplication();
        sdk.onAppAttachBaseContext(app, app.getBaseContext());
        sdk.onAppCreate(app);
        sdk.onAppConfigurationChanged(app, new Configuration());
        sdk.onAppTerminate();
        // Within each callback First comes before Second, the order of the meta-data list.
        assertEquals(Arrays.asList("First.attach", "Second.attach", "First.create", "Second.create",
                "First.configuration", "Second.configuration", "First.terminate", "Second.terminate"), events);
    }

    /**
     * Builds a CLActivityAdapter that appends name.method for every interface call and returns
     * null; equals compares identity and the other Object methods return the identity hash, so the
     * sdk can tell a repeated registration of the same instance.
     */
    private static CLActivityAdapter recording(String name) {
        return (CLActivityAdapter) Proxy.newProxyInstance(CLActivityAdapter.class.getClassLoader(),
                new Class<?>[]{CLActivityAdapter.class}, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    events.add(name + "." + method.getName());
                    return null;
                });
    }

    @Test
    public void everyAddedAdapterHearsEachActivityCallbackOnce() {
        sdk.init(activity, () -> { });
        CLActivityAdapter first = recording("A");
        sdk.addActivityAdapter(first);
        // The same adapter is added twice, yet the expected list has one A entry per callback.
        sdk.addActivityAdapter(first);
        sdk.addActivityAdapter(recording("B"));

        sdk.onCreate(activity, new Bundle());
        sdk.onStart(activity);
        sdk.onRestart(activity);
        sdk.onResume(activity);
        sdk.onPause(activity);
        sdk.onStop(activity);
        sdk.onDestroy(activity);
        sdk.onConfigurationChanged(activity, new Configuration());
        sdk.onSaveInstanceState(activity, new Bundle());
        sdk.onWindowFocusChanged(activity, true);
        sdk.onBackPressed(activity);
        sdk.onActivityResult(activity, 1, 0, null);
        sdk.onRequestPermissionResult(activity, 1, new String[0], new int[0]);
        sdk.onNewIntent(activity, new Intent());

        // For each callback, in the order it was called, A comes before B, which is the order the
        // adapters were added.
        List<String> expected = new ArrayList<>();
        for (String callback : Arrays.asList("onCreate", "onStart", "onRestart", "onResume", "onPause", "onStop",
                "onDestroy", "onConfigurationChanged", "onSaveInstanceState", "onWindowFocusChanged", "onBackPressed",
                "onActivityResult", "onRequestPermissionResult", "onNewIntent")) {
            expected.add("A." + callback);
            expected.add("B." + callback);
        }
        assertEquals(expected, events);
    }

    @Test
    public void onDestroyReportsThePlayTimeInSecondsAndTearsDown() throws Exception {
        sdk.init(activity, () -> { });
        // Sleeping 1.1 s of real time gives one whole second, which onDestroy reports as
        // appDuration:1 just before onExit.
        sdk.startLoopToGetTime(activity);
        Thread.sleep(1100);
        sdk.onDestroy(activity);

        List<String> records = CLSingleData.getInstance().records;
        // Only the last two records are compared because CLSingleData is a shared instance whose
        // records build up across tests.
        assertEquals(Arrays.asList("appDuration:1", "onExit:Activity"), records.subList(records.size() - 2, records.size()));
        // After teardown, the floating view is gone and isRunning is false.
        assertNull(Env.field(FloatingManager.getInstance(), "mFloatingView"));
        assertEquals(Boolean.FALSE, Env.field(sdk, "isRunning"));
    }

    /** Moves the default time zone so that the local time is about hour:30. */
    private static void setHour(int hour) {
        // The gap in seconds between hour:30 and the current UTC time, cut to whole minutes, is
        // folded into -12 h to +14 h. Example for hour 20 at 08:00 UTC (28800 s): 73800 - 28800 =
        // 45000 s, so the zone is +12:30 and local time is 20:30. At 02:00 UTC: 73800 - 7200 =
        // 66600 is above 50400, so it becomes -19800 (-5:30), and local time is again 20:30.
        int offset = (hour * 3600 + 1800 - LocalTime.now(ZoneOffset.UTC).toSecondOfDay()) / 60 * 60;
        offset = offset > 14 * 3600 ? offset - 86400 : offset < -12 * 3600 ? offset + 86400 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset)));
    }

    @Test
    public void theLoopShowsThePlayTimeDialogOutsideHour20AndRestarts() throws Exception {
        // The dialog kept in PlayTimeDialog.sDialog is cleared and the shadow registry reset, so
        // nothing from an earlier test carries into either check below.
        Field shown = PlayTimeDialog.class.getDeclaredField("sDialog");
        shown.setAccessible(true);
        shown.set(null, null);
        ShadowAlertDialog.reset();

        // At about 20:30 the loop runs for 5.6 s of real time, idling every 20 ms, and no alert
        // may appear.
        setHour(20);
        sdk.startLoopToGetTime(activity);
        long end = System.nanoTime() + 5_600_000_000L;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        sdk.stopLoopToGetTime();

        // After stopping and restarting at about 10:30, the outside-hours dialog appears, so the
        // loop starts again after stopLoopToGetTime.
        setHour(10);
        sdk.startLoopToGetTime(activity);
        Env.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.cl_single_play_time_outside_hours),
                shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void theSubPackageIdComesFromTheConfig() {
        // The value comes from the params held by PluginHandler; after the key is removed the id
        // is reported as blank, and initConfig runs afterwards so that later tests see the key
        // again.
        assertEquals("cl_sub_001", sdk.getSubPackageId());
        PluginHandler.getInstance().getParams().remove("cl_sub_pkg_id");
        assertEquals("", sdk.getSubPackageId());
        PluginHandler.getInstance().initConfig(activity);
    }
}
