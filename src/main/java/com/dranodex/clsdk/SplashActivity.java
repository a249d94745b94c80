/*
 * Launch activity that starts the game activity named in the manifest meta-data and then closes
 * itself.
 */
package com.dranodex.clsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dranodex.clsdk.utils.LogUtil;
import com.dranodex.clsdk.utils.ManifestUtil;
import com.dranodex.clsdk.utils.PreferencesUtil;

/**
 * 启动页：打开meta-data cl_single_game_activity 指定的游戏Activity后关闭
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String gameActivity = ManifestUtil.getString(this, "cl_single_game_activity", null);
        LogUtil.i("the game activity is : " + gameActivity);
        // Without that meta-data nothing is started and the activity just finishes.
        if (gameActivity != null) {
            // setClassName looks in this app's package, so the value must be a full class name
            // within it.
            startActivity(new Intent().setClassName(this, gameActivity));
        }
        finish();
    }

    static class UserId {
        /**
         * 读取保存过的用户id，没有时为空
         */
        static String read(Context context) {
            // Reads the key kui from the preferences file P_F_PRI, giving an empty string when it
            // was never saved.
            return PreferencesUtil.getString(context, "P_F_PRI", "kui", "");
        }
    }
}
