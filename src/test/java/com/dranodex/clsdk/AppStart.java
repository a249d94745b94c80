/*
 * Drives the app end to end and prints to stdout instead of asserting. It points the app at a
 * PlatformServer, follows the intent SplashActivity starts into GameActivity, then pumps the main
 * looper until a time limit while handling each newly shown dialog. readTexts and findButton each
 * walk a dialog's view tree depth-first, one to print its visible texts and one to find the first
 * Button to click.
 */
package com.dranodex.clsdk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.Http;

import com.dranodex.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import platform.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test: see the README): the platform stand-in serves
 * -Dstart.serve (example/server) on 127.0.0.1, the app's m4399_ope_server setting points at it,
 * SplashActivity launches the game, and for -Dstart.seconds (8) the app runs with its log on
 * stdout; each coupon dialog is read out and its button pressed, as a player would.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PlatformServer server = new PlatformServer(new File(System.getProperty("start.serve", "example/server")), 0);
        // The URL goes into the package's mutable meta-data under Http.SERVER_KEY before any
        // activity is built, so the app reads this server's address from its first request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString(Http.SERVER_KEY, server.url());
        System.out.println("[start] platform server " + server.url());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Robolectric records the started intent rather than launching it, so GameActivity is
        // built from that same intent and receives what SplashActivity put in it.
        Intent game = shadowOf(splash).getNextStartedActivity();
        System.out.println("[start] SplashActivity started " + game.getComponent().getClassName());
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, game).setup();

        // Long.getLong reads start.seconds as whole seconds; with the default of 8, the loop runs
        // for 8000 ms of wall time.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 8) * 1000;
        // Holds the last handled dialog, so each dialog is printed and clicked once even though
        // getLatestDialog keeps returning it on later passes.
        Dialog seen = null;
        while (System.currentTimeMillis() < end) {
            // Idling runs queued main-thread work; the 50 ms sleep gives other threads real time
            // to post their results before the next pass.
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != seen && dialog.isShowing()) {
                seen = dialog;
                StringBuilder texts = new StringBuilder();
                readTexts(dialog.getWindow().getDecorView(), texts);
                System.out.println("[start] dialog " + dialog.getClass().getSimpleName() + ":" + texts);
                // Only AbsDialog instances get their first Button pressed; other dialogs are only
                // printed.
                if (dialog instanceof AbsDialog) {
                    findButton(dialog.getWindow().getDecorView()).performClick();
                }
            }
            Thread.sleep(50);
        }
        controller.pause().stop().destroy();
        server.stop();
        // requests.size() is read after both the activity and the server are stopped, so it covers
        // the whole run.
        System.out.println("[start] platform server heard " + server.requests.size() + " requests");
    }

    /**
     * Pre-order walk: a visible TextView with text is appended as [text], then each child of a
     * ViewGroup in index order; Button extends TextView, so button labels are printed too.
     */
    private static void readTexts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            readTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /**
     * Depth-first search that returns the first Button in child order, or null when the tree holds
     * none.
     */
    private static View findButton(View view) {
        if (view instanceof Button) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View button = findButton(((ViewGroup) view).getChildAt(i));
            if (button != null) {
                return button;
            }
        }
        return null;
    }
}
