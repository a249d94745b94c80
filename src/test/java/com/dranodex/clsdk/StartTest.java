/*
 * Follows the app from launch to the ads: the application logs its proxy creation, the splash
 * activity starts the game activity and finishes, and the game's SDK init then reaches the ad
 * plugin and logs its finished message.
 */
package com.dranodex.clsdk;

import android.content.Intent;

import com.dranodex.clsdk.plugin.CLSingleAd;
import com.dranodex.game.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import testing.Env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensTheGameWhoseInitReachesTheAdsOncePerCheck() {
        // Robolectric creates the application before the test body runs, so this log must already
        // be there.
        assertTrue(ShadowLog.getLogsForTag("ExampleGame").stream().anyMatch(l -> l.msg.equals("proxy create")));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent game = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The ad plugin is a shared singleton, so the wait counts from its current size rather
        // than from zero.
        int before = CLSingleAd.getInstance().records.size();
        // The game activity is built from the very intent the splash started.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, game).setup();
        // The example sets all four real-name checks, and each pass starts the ads.
        Env.idleUntil(() -> CLSingleAd.getInstance().records.size() == before + 4);
        assertTrue(ShadowLog.getLogsForTag("ExampleGame").stream()
                .anyMatch(l -> l.msg.equals("SDK init finished, sub package cl_sub_001")));
        controller.pause().stop().destroy();
    }
}
