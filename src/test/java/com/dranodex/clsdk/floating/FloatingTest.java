/*
 * Exercises the floating logo and its menu on a plain Robolectric activity: init attaches the
 * view, taps and drags drive its touch handling, and menu clicks run each entry type. The SDK, the
 * floating manager and the plugin params are shared singletons, so setUp and tearDown reset them
 * around each test.
 */
package com.dranodex.clsdk.floating;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranodex.clsdk.CLSingleSdk;
import com.dranodex.clsdk.PluginHandler;
import com.taptap.sdk.rep.TapTapRep;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.Env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingTest {
    private final CLSingleSdk sdk = CLSingleSdk.getInstance();
    private final FloatingManager manager = FloatingManager.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        // Blanks the ids on the shared SDK so that no value set by an earlier test carries into
        // init here.
        sdk.setTapClientId(null);
        sdk.setTapV4ClientId(null);
        sdk.setHykbGameId(null);
        sdk.setM4399GameKey(null);
        manager.destroyFloatingView();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        manager.destroyFloatingView();
        // This runs after the menu test has written floating_show and floating_menu into the
        // shared params, so the next test starts from what initConfig sets rather than from those
        // values.
        PluginHandler.getInstance().initConfig(activity);
    }

    private FloatingView view() {
        return Env.field(manager, "mFloatingView");
    }

    /**
     * Advances the paused main looper's clock by ms and runs every task that falls due in that
     * span, delayed ones included.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, int action, int x, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }

    /**
     * Makes a single move with y shifted by 50; the 500 ms idle lets the snap after release finish
     * before any position is read.
     */
    private static void drag(View view, int fromX, int toX) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, 600);
        touch(view, MotionEvent.ACTION_MOVE, toX, 650);
        touch(view, MotionEvent.ACTION_UP, toX, 650);
        idleFor(500);
    }

    @Test
    public void initShowsTheLogoWhoseTapOpensTheConfiguredMenu() {
        sdk.init(activity, () -> { });
        idleFor(10);
        FloatingView view = view();
        assertNotNull(view.getWindowToken());

        tap(view);
        idleFor(500);
        LinearLayout menu = Env.field(view, "mLlFloatMenu");
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertNotNull(menu.getWindowToken());
        // Init built the menu from the config it read: five entries, with the first and last
        // checked by their text.
        assertEquals(5, menu.getChildCount());
        assertEquals("公告", ((TextView) menu.getChildAt(0)).getText().toString());
        assertEquals("退出", ((TextView) menu.getChildAt(4)).getText().toString());

        sdk.onPause(activity);
        assertNull(view.getWindowToken());
        sdk.onResume(activity);
        idleFor(10);
        assertNotNull(view.getWindowToken());
        sdk.onDestroy(activity);
        // After destroy the manager holds no view, and the old reference has also been taken off
        // its window.
        assertNull(view());
        assertNull(view.getWindowToken());
    }

    @Test
    public void theMenuIsSkippedWhenOffEmptyOrOfABadType() {
        // Three cases: shown off with a valid menu, shown on with an empty menu, and shown on with
        // a type that is not a number.
        for (String[] config : new String[][]{{"false", "[{\"text\":\"a\",\"type\":\"1\"}]"}, {"true", ""},
                {"true", "[{\"text\":\"a\",\"type\":\"x\"}]"}}) {
            PluginHandler.getInstance().getParams().put("floating_show", config[0]);
            PluginHandler.getInstance().getParams().put("floating_menu", config[1]);
            sdk.init(activity, () -> { });
            assertNull(config[1], view());
        }
    }

    @Test
    public void aDragSnapsToTheNearerEdgeAndIdleHalfHidesTheLogo() {
        manager.setupFloatingView(activity, Arrays.asList(new FloatingView.MenuItem("a", "")), null);
        manager.showFloatingView();
        idleFor(10);
        FloatingView view = view();
        WindowManager.LayoutParams params = Env.field(view, "mWmParams");
        // Worked example: on a 480-pixel screen the first drop at 280 lies right of the middle
        // 240, so the logo snaps to x = 480 minus its width; the second drop at 180 lies left of
        // it, so x becomes 0.
        int screenWidth = Env.field(view, "mScreenWidth");

        drag(view, 10, screenWidth / 2 + 40);
        assertEquals(screenWidth - view.getWidth(), params.x);
        // Waiting past the idle delay half-hides the logo by shifting its image outward: a
        // positive translation on the right edge, a negative one on the left.
        idleFor(3100);
        assertEquals(Boolean.TRUE, Env.field(view, "mTransparentLogoShown"));
        assertTrue(((View) Env.field(view, "mIvFloatLogo")).getTranslationX() > 0);

        drag(view, params.x + 5, screenWidth / 2 - 60);
        assertEquals(0, params.x);
        assertEquals(0f, ((View) Env.field(view, "mIvFloatLogo")).getTranslationX(), 0f);
        idleFor(3100);
        assertTrue(((View) Env.field(view, "mIvFloatLogo")).getTranslationX() < 0);
    }

    @Test
    public void eachEntryRunsItsAction() {
        String web = "https://www.example.com/";
        List<Integer> clicks = new ArrayList<>();
        // Item arguments are text, icon name, type and content. Types 1 and 2 open dialogs, 3
        // opens a link through TapTapRep, and 4 starts a browser view.
        manager.setupFloatingView(activity, Arrays.asList(
                new FloatingView.MenuItem("notice", "cl_single_floating_menu_notice", 1, "hello"),
                new FloatingView.MenuItem("empty", "no_such_icon", 1, ""),
                new FloatingView.MenuItem("image", "cl_single_floating_menu_image", 2, "cl_single_floating_image_group"),
                new FloatingView.MenuItem("forum", "cl_single_floating_menu_forum", 3, "https://forum.example.com/g"),
                new FloatingView.MenuItem("bad", "", 3, "not a link"),
                new FloatingView.MenuItem("web", "cl_single_floating_menu_web", 4, web)),
                (position, item) -> clicks.add(position));
        LinearLayout menu = Env.field(view(), "mLlFloatMenu");
        ShadowAlertDialog.reset();

        menu.getChildAt(0).performClick();
        assertEquals("notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.reset();
        menu.getChildAt(1).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Index 1 is the top drawable: a known icon name gives one, and an unknown name gives
        // none.
        assertNotNull(((TextView) menu.getChildAt(0)).getCompoundDrawables()[1]);
        assertNull(((TextView) menu.getChildAt(1)).getCompoundDrawables()[1]);
        menu.getChildAt(2).performClick();
        assertEquals("image", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        TapTapRep.opened.clear();
        menu.getChildAt(3).performClick();
        menu.getChildAt(4).performClick();
        // Only the forum link is recorded; "not a link" has no scheme or host, so the stub reports
        // a failure instead.
        assertEquals(Arrays.asList("https://forum.example.com/g"), TapTapRep.opened);

        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        menu.getChildAt(5).performClick();
        assertEquals(Uri.parse(web), shadowOf(activity).getNextStartedActivity().getData());

        // The menu holds one child beyond the six items; clicking it adds no position, so the
        // listener saw exactly the six entry clicks, in order.
        menu.getChildAt(6).performClick();
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5), clicks);
    }
}
