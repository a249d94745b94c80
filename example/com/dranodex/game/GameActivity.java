/*
 * Shows a plain text view, sets the game SDK singleton's client ids and game keys, starts its
 * init, and passes each activity callback it overrides on to that same singleton. The ids are set
 * before init so that init can use them. init comes before the SDK's onCreate, and the loop is
 * started only after that. Every override calls super first and the SDK second, except back
 * handling, which is the other way round.
 */
package com.dranodex.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.dranodex.clsdk.CLSingleSdk;
import com.dranodex.clsdk.listener.CLInitListener;

/**
 * The example game: the host's part of the game SDK and no more.
 */
public class GameActivity extends Activity {
    private static final String TAG = "ExampleGame";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText("Example game");
        setContentView(view);

        // The same singleton is fetched again in every callback, so this local is not needed
        // elsewhere.
        CLSingleSdk sdk = CLSingleSdk.getInstance();
        sdk.setTapClientId("example-tap-v3-client");
        sdk.setTapV4ClientId("example-tap-v4-client");
        sdk.setTapV4ClientToken("example-tap-v4-token");
        sdk.setHykbGameId("example-hykb-game");
        sdk.setM4399GameKey("example-4399-game-key");
        // The listener only logs. It reads the sub package id from the singleton once init has
        // finished, so that value is not read any earlier.
        sdk.init(this, new CLInitListener() {
            @Override
            public void onInitFinished() {
                Log.i(TAG, "SDK init finished, sub package " + CLSingleSdk.getInstance().getSubPackageId());
            }
        });
        // This runs right after init is started, without waiting for onInitFinished, with the same
        // saved state the activity got.
        sdk.onCreate(this, savedInstanceState);
        sdk.startLoopToGetTime(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        CLSingleSdk.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CLSingleSdk.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CLSingleSdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CLSingleSdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CLSingleSdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CLSingleSdk.getInstance().onDestroy(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CLSingleSdk.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        CLSingleSdk.getInstance().onSaveInstanceState(this, outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        CLSingleSdk.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onBackPressed() {
        // The default back handling can finish the activity, so the SDK hears of it first, while
        // the activity is still running.
        CLSingleSdk.getInstance().onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CLSingleSdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CLSingleSdk.getInstance().onRequestPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CLSingleSdk.getInstance().onNewIntent(this, intent);
    }
}
