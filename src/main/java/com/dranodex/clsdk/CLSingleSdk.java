/*
 * Serves as a process-wide singleton to which the host app's Application and Activity forward
 * their lifecycle calls. It fans those calls out to proxy listeners, loaded by class name from
 * manifest metadata, and to the activity adapters registered with it. Game setup goes through
 * init, which checks its arguments and starts the permission flow. It then shows an optional
 * floating menu, starts each real-name check whose id was given through the setters, and
 * initialises ads either at once or from a check's success callback. The setters must therefore
 * run before init. A timer started by startLoopToGetTime posts to the handler every five seconds
 * until stopLoopToGetTime or onDestroy cancels it.
 */
package com.dranodex.clsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import cn.m4399.operate.AdGame;
import cn.m4399.operate.OpeInitedListener;
import cn.m4399.operate.OperateConfig;

import com.dranodex.clsdk.adapter.CLActivityAdapter;
import com.dranodex.clsdk.base.b;
import com.dranodex.clsdk.c.PermissionHandler;
import com.dranodex.clsdk.d.PlayTimeDialog;
import com.dranodex.clsdk.d.TransparentFullscreenDialog;
import com.dranodex.clsdk.floating.FloatingManager;
import com.dranodex.clsdk.floating.FloatingView;
import com.dranodex.clsdk.listener.CLInitListener;
import com.dranodex.clsdk.plugin.CLSingleAd;
import com.dranodex.clsdk.plugin.CLSingleData;
import com.dranodex.clsdk.plugin.CLSingleJoint;
import com.dranodex.clsdk.utils.LogUtil;
import com.dranodex.clsdk.utils.ManifestUtil;
import com.dranodex.clsdk.utils.PreferencesUtil;
import com.dranodex.clsdk.utils.TimeUtil;
import com.m3839.sdk.single.UnionFcmParam;
import com.m3839.sdk.single.UnionFcmSDK;
import com.m3839.sdk.single.UnionFcmUser;
import com.m3839.sdk.single.UnionV2FcmListener;
import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapEventOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * 游戏SDK入口
 */
public class CLSingleSdk {
    /**
     * 定时获取时间的消息
     */
    private static final int WHAT_GET_TIME = 1;
    /**
     * TapTap的识别id v3版本
     */
    private String mTapClientId;
    /**
     * TapTap的识别id v4版本
     */
    private String mTapV4ClientId;
    /**
     * TapTap的校验客户端令牌 v4版本
     */
    private String mTapV4ClientToken;
    /**
     * 好游快爆的游戏id
     */
    private String mHykbGameId;
    /**
     * 4399联运平台的游戏key
     */
    private String m4399GameKey;
    /**
     * 防沉迷定时任务
     */
    private Timer mTimer;
    /**
     * Created lazily by startLoopToGetTime and set back to null by stopLoopToGetTime, so each
     * restart builds a fresh task; a TimerTask that has been scheduled or cancelled cannot be
     * scheduled again.
     */
    private TimerTask mTimerTask;
    /**
     * Keeps startLoopToGetTime from scheduling the same task twice, which Timer.schedule would
     * reject with IllegalStateException.
     */
    private boolean isRunning;
    /**
     * Stored by checkActivityAndListener only after all of its checks pass, and handed out by
     * getInitListener.
     */
    private CLInitListener mInitListener;
    /**
     * Set only in onAppCreate, so getApplication returns null before the Application's onCreate
     * has been forwarded.
     */
    private Application mApplication;
    /**
     * Set by init and by startLoopToGetTime. The real-name callbacks and the timer handler act on
     * whichever activity was stored last.
     */
    private Activity mCurrActivity;
    /**
     * Rebuilt in onAppAttachBaseContext, with the game proxy first and then the plugin proxies in
     * their configured order; every Application callback iterates it in that order.
     */
    private List<b> mAppListenerList;
    /**
     * Each Activity callback is forwarded to these adapters in the order they were added.
     */
    private List<CLActivityAdapter> mActivityAdapterList;
    /**
     * A single overlay is reused while it belongs to the same activity, so calling
     * showTransparentLayer again does not stack dialogs.
     */
    private TransparentFullscreenDialog mTransparentFullscreenDialog;
    /**
     * 是否显示浮窗
     */
    private boolean mFloatingShow;
    /**
     * Handles timer messages. When TimeUtil.getHour() returns 20 nothing happens; at any other
     * hour PlayTimeDialog.show is called with a callback that finishes the current activity and
     * exits the process.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A Handler built without a Looper binds to the looper of the thread that constructs
            // the singleton, so dialog code here runs on that thread.
            super.handleMessage(msg);

            // Any other message code is ignored.
            if (WHAT_GET_TIME == msg.what) {
                int hour = TimeUtil.getHour();
                // With the check on every tick, a value of 20 skips this tick, while any other
                // value, for example 21, calls show again every five seconds for as long as the
                // timer runs.
                if (hour == 20) {
                    return;
                }

                PlayTimeDialog.show(mCurrActivity, new PlayTimeDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        // System.exit ends the whole process, not only the finished activity.
                        mCurrActivity.finish();
                        System.exit(0);
                    }
                }, PlayTimeDialog.Kind.b);
            }
        }
    };

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that creation happen once even across threads.
     */
    private static class SingletonClassInstance {
        private static final CLSingleSdk sInstance = new CLSingleSdk();
    }

    public static CLSingleSdk getInstance() {
        return SingletonClassInstance.sInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance; both listener lists start
     * empty.
     */
    private CLSingleSdk() {
        mAppListenerList = new ArrayList<>();
        mActivityAdapterList = new ArrayList<>();
    }

    /**
     * A name starting with "." is resolved under com.dranodex.clsdk, so ".X" becomes
     * "com.dranodex.clsdk.X". The class needs a no-arg constructor. Any failure, including a class
     * that is not a b, returns null.
     */
    private b newAppListener(String clsName) {
        if (clsName.startsWith(".")) {
            clsName = "com.dranodex.clsdk" + clsName;
        }

        try {
            Class<?> clz = Class.forName(clsName);
            return (b) clz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true if any one provider is configured; v4 counts only when both the id and the
     * token are set. init uses this to decide whether ads start at once or wait for a success
     * callback.
     */
    private boolean isThirdPartyRealNameEnabled() {
        return !TextUtils.isEmpty(mTapClientId) // 如果开启taptap实名
                || (!TextUtils.isEmpty(mTapV4ClientId) && !TextUtils.isEmpty(mTapV4ClientToken))// 如果开启taptap v4实名
                || !TextUtils.isEmpty(mHykbGameId) // 如果开启好游快爆实名
                || !TextUtils.isEmpty(m4399GameKey); // 如果开启4399联运平台实名
    }

    /**
     * Throws before touching any field, so a rejected call leaves the previous activity and
     * listener in place.
     */
    private void checkActivityAndListener(Activity activity, CLInitListener listener) {
        if (activity == null) {
            LogUtil.e("activity is null");
            throw new RuntimeException("activity is null");
        }

        if (activity.isFinishing()) {
            LogUtil.e("activity is finishing");
            throw new RuntimeException("activity is finishing");
        }

        if (listener == null) {
            LogUtil.e("CLInitListener is null");
            throw new RuntimeException("CLInitListener is null");
        }

        mCurrActivity = activity;
        mInitListener = listener;
    }

    private void showTransparentLayer(Activity activity) {
        // A new overlay is built when none exists yet or when the existing one is owned by a
        // different activity.
        if (mTransparentFullscreenDialog == null || mTransparentFullscreenDialog.getOwnerActivity() != activity) {
            mTransparentFullscreenDialog = new TransparentFullscreenDialog(activity);
        }
        mTransparentFullscreenDialog.show();
    }

    /**
     * Called from both Tap success paths and from onDestroy; it does nothing if no overlay was
     * ever created.
     */
    private void hideTransparentLayer() {
        if (mTransparentFullscreenDialog != null) {
            mTransparentFullscreenDialog.dismiss();
        }
    }

    /**
     * Reuses the id from SplashActivity.UserId.read when it is non-empty. Otherwise it creates a
     * random UUID and writes it through PreferencesUtil, so both Tap startups get the same id.
     */
    private String genUserID() {
        String uuid;
        if (TextUtils.isEmpty(SplashActivity.UserId.read(mCurrActivity))) {
            uuid = UUID.randomUUID().toString();
            PreferencesUtil.putString(mCurrActivity, "P_F_PRI", "kui", uuid);
        } else {
            uuid = SplashActivity.UserId.read(mCurrActivity);
        }

        return uuid;
    }

    /**
     * Also called from the close-window code 9002, so closing the real-name window starts the flow
     * again.
     */
    private void startupTap_V3_RealName() {
        AntiAddictionUIKit.startup(mCurrActivity, genUserID(), false);
    }

    private void startupTap_V4_RealName() {
        TapTapCompliance.startup(mCurrActivity, genUserID());
    }

    /**
     * Runs from init when no provider is configured, and otherwise from each success callback.
     * With several providers set, it can therefore run once per success.
     */
    private void initAdAfterRealName(Activity activity) {
        CLSingleAd.getInstance().initAfterRealName(activity);
    }

    /**
     * 获取游戏子包ID
     */
    public String getSubPackageId() {
        // Reads the params that PluginHandler.initConfig loaded during onAppAttachBaseContext and
        // casts the value to String. A missing or empty key yields "" rather than null.
        String subId = (String) PluginHandler.getInstance().getParams().get("cl_sub_pkg_id");

        if (TextUtils.isEmpty(subId)) {
            LogUtil.e("doesn't found cl_sub_pkg_id in cl_single_params_config.properties");
            return "";
        }

        LogUtil.i("the cl_sub_pkg_id is : " + subId);
        return subId;
    }

    /**
     * 初始化SDK
     */
    public void init(Activity activity, CLInitListener listener) {
        // Validation comes first so that a bad argument throws before any permission request or
        // SDK setup starts.
        checkActivityAndListener(activity, listener);
        // Marks the session start; onDestroy subtracts it to report play duration.
        mEnterStamp = System.currentTimeMillis();

        // 第一步先获取重要的权限，然后再进行初始化
        mPermissionHandler = PermissionHandler.start(activity, new PermissionHandler.Callback() {

            @Override
            public void onAllFinish() {
                LogUtil.i("main activity request permissions finish");
            }
        });

        /*
         * 优先检查是否要显示浮窗
         * 之后的实名认证会在当前Activity上显示透明层，需要在那些之前先显示浮窗
         */
        checkShowFloating(activity);
        // Each check returns at once when its id is empty. If several ids are set, several flows
        // start together, and both Tap flows show the overlay.
        checkTap_V3_RealName(activity);
        checkTap_V4_RealName(activity);
        checkHYKBRealName(activity);
        check4399RealName(activity);

        // 触发联运的初始化
        CLSingleJoint.getInstance().init(activity);

        // 触发数数的初始化
        CLSingleData.getInstance().initOnActivity(activity);

        // 如果未启动第三方实名认证，立即初始化广告
        if (!isThirdPartyRealNameEnabled()) {
            initAdAfterRealName(activity);
        }
    }

    private void checkShowFloating(Activity activity) {
        String floatingShow = (String) PluginHandler.getInstance().getParams().get("floating_show");

        // Boolean.parseBoolean accepts only "true", ignoring case, so "TRUE" enables the menu
        // while "yes" or "1" disables it.
        mFloatingShow = !TextUtils.isEmpty(floatingShow) && Boolean.parseBoolean(floatingShow);
        if (!mFloatingShow) {
            return;
        }

        String floatingMenu = (String) PluginHandler.getInstance().getParams().get("floating_menu");
        // A menu flag without a floating_menu value turns the flag back off.
        if (TextUtils.isEmpty(floatingMenu)) {
            mFloatingShow = false;
            return;
        }

        try {
            // Expects a JSON array of objects with text, icon, type and content. Because optString
            // turns numbers into text, both {"type":2} and {"type":"2"} give 2, while a missing
            // type gives "" and a NumberFormatException that the catch below absorbs.
            JSONArray jsonArray = new JSONArray(floatingMenu);
            List<FloatingView.MenuItem> itemList = new ArrayList<>();

            int len = jsonArray.length();
            for (int i = 0; i < len; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String text = jsonObject.optString("text");
                String icon = jsonObject.optString("icon");
                int type = Integer.parseInt(jsonObject.optString("type"));
                String content = jsonObject.optString("content");

                itemList.add(new FloatingView.MenuItem(text, icon, type, content));
            }

            // Runs only after every item has parsed, so one bad item means no floating view is set
            // up.
            FloatingManager.getInstance().setupFloatingView(activity, itemList, null);
            FloatingManager.getInstance().showFloatingView();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("parse floating menu items error");
        }
    }

    /**
     * v3版本的TapTap认证
     */
    private void checkTap_V3_RealName(Activity activity) {
        // Without a v3 client id this flow is skipped entirely.
        if (TextUtils.isEmpty(mTapClientId)) {
            return;
        }

        LogUtil.i("tap v3 real name");
        AntiAddictionUIKit.init(activity, new Config.Builder()
                .withClientId(mTapClientId)
                .showSwitchAccount(false)
                .build(), new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> extras) {
                LogUtil.i("TapTap callback code: " + code);
                // Code 500 hides the overlay, resumes the permission handler and starts ads; 9002
                // restarts the flow; 1030 and any other code only log, so the overlay stays up.
                switch (code) {
                    case 500: {
                        LogUtil.i("玩家登录后判断当前玩家可以进行游戏");
                        hideTransparentLayer();
                        mPermissionHandler.resume();
                        initAdAfterRealName(mCurrActivity);
                    }
                    break;
                    case 1030: {
                        LogUtil.i("未成年玩家当前无法进行游戏");
                    }
                    break;
                    case 9002: {
                        LogUtil.i("实名过程中点击了关闭实名窗");
                        startupTap_V3_RealName();
                    }
                    break;
                    default: {
                        LogUtil.i("other code");
                    }
                    break;
                }
            }
        });
        // The overlay covers the activity before the Tap UI starts and stays until code 500
        // arrives.
        showTransparentLayer(activity);
        startupTap_V3_RealName();
    }

    /**
     * v4版本的TapTap认证
     */
    private void checkTap_V4_RealName(Activity activity) {
        if (TextUtils.isEmpty(mTapV4ClientId) || TextUtils.isEmpty(mTapV4ClientToken)) {
            return;
        }

        LogUtil.i("tap v4 real name");
        TapTapSdkOptions options = new TapTapSdkOptions(mTapV4ClientId, mTapV4ClientToken, 0);
        options.setEnableLog(true);
        TapTapComplianceOptions taptapComplianceOptions = new TapTapComplianceOptions(false, false);

        String channelId = (String) PluginHandler.getInstance().getParams().get("taptap_v4_channel_id");

        // A missing taptap_v4_channel_id is passed as an empty channel string.
        TapTapSdk.init(activity, options, taptapComplianceOptions, TapTapEventOptions.builder()
                .channel((TextUtils.isEmpty(channelId)) ? "" : channelId)
                .build());

        // Here the overlay goes up before the callback is registered and before startup.
        showTransparentLayer(activity);
        TapTapCompliance.registerComplianceCallback(new TapTapComplianceCallback() {
            @Override
            public void onComplianceResult(int code, Map<String, ?> extras) {
                // Codes 1000 and 9002 restart the flow, 500 clears the overlay and starts ads, and
                // 1030, 1050 and 1200 only log, leaving the overlay in place.
                switch (code) {
                    case 500: {
                        LogUtil.i("玩家登录后判断当前玩家可以进行游戏");
                        hideTransparentLayer();
                        mPermissionHandler.resume();
                        initAdAfterRealName(mCurrActivity);
                    }
                    break;
                    case 1000: {
                        LogUtil.i("退出防沉迷认证及检查");
                        startupTap_V4_RealName();
                    }
                    break;
                    case 1030: {
                        LogUtil.i("用户当前时间无法进行游戏");
                    }
                    break;
                    case 1050: {
                        LogUtil.i("用户无可玩时长");
                    }
                    break;
                    case 1200: {
                        LogUtil.e("数据请求失败");
                    }
                    break;
                    case 9002: {
                        LogUtil.i("实名过程中点击了关闭实名窗");
                        startupTap_V4_RealName();
                    }
                    break;
                    default:
                        break;
                }
            }
        });
        startupTap_V4_RealName();
    }

    /**
     * 好游快爆的实名认证
     */
    private void checkHYKBRealName(Activity activity) {
        if (TextUtils.isEmpty(mHykbGameId)) {
            return;
        }

        String orientation = (String) PluginHandler.getInstance().getParams().get("screen_orientation");
        // 竖屏为1，横屏为0
        int screenOrientation = ("portrait".equals(orientation)) ? 1 : 0;

        UnionFcmSDK.init(activity,
                new UnionFcmParam.Builder()
                        .setGameId(mHykbGameId)
                        .setOrientation(screenOrientation)
                        .build(),
                new UnionV2FcmListener() {
                    @Override
                    public void onFailed(int code, String message) {
                        LogUtil.e("好游快爆失败，" + " code = " + code + ",message = " + message);
                    }

                    @Override
                    public void onSucceed(UnionFcmUser unionFcmUser) {
                        // A null user counts as no success, so ads keep waiting.
                        if (unionFcmUser != null) {
                            LogUtil.i("好游快爆登录成功:" + unionFcmUser.toString());
                            // Unlike the Tap paths, this success neither hides an overlay nor
                            // resumes the permission handler.
                            initAdAfterRealName(mCurrActivity);
                        }
                    }
                }
        );
    }

    /**
     * 4399联运平台实名认证
     */
    private void check4399RealName(Activity activity) {
        if (TextUtils.isEmpty(m4399GameKey)) {
            return;
        }

        String orientation = (String) PluginHandler.getInstance().getParams().get("screen_orientation");
        // 竖屏为1，横屏为0
        int screenOrientation = ("portrait".equals(orientation)) ? 1 : 0;

        // Uses the same orientation rule as the check above, with notch compatibility switched on.
        AdGame.init(activity,
                new OperateConfig.Builder(activity)
                        .setGameKey(m4399GameKey)
                        .setOrientation(screenOrientation)
                        .compatNotch(true)
                        .build(),
                new OpeInitedListener() {
                    @Override
                    public void onInitFinished() {
                        LogUtil.i("4399防沉迷回调");
                        // Ads start as soon as the SDK reports that init has finished, without any
                        // check of a player result here.
                        initAdAfterRealName(mCurrActivity);
                    }
                });
    }

    //-----------Application--start----------
    public void onAppAttachBaseContext(Application app, Context base) {
        // MultiDex is installed first so that the proxy classes loaded by Class.forName below can
        // come from secondary dex files.
        MultiDex.install(app);

        // Clearing first means a repeated attach does not forward every Application callback
        // twice.
        mAppListenerList.clear();

        /**
         * 获取配置在AndroidManifest中的代理应用类的名字
         */
        String mainAppProxyName = ManifestUtil.getString(base,
                "cl_single_game_proxy_name", null);
        // Either metadata value may be null; the empty checks below then skip that source.
        LogUtil.i("the game app proxy is : " + mainAppProxyName);

        String pluginAppProxyName = ManifestUtil.getString(base, "cl_single_plugin_proxy_name",
                null);
        LogUtil.i("the plugin app proxy is : " + pluginAppProxyName);

        if (!TextUtils.isEmpty(mainAppProxyName)) {
            // newAppListener runs once for the null check and again for the add, so each
            // constructor runs twice and the stored object is the second instance.
            if (newAppListener(mainAppProxyName) != null) {
                mAppListenerList.add(newAppListener(mainAppProxyName));
            }
        }

        /**
         * 获取多个插件的代理类的名字
         */
        if (!TextUtils.isEmpty(pluginAppProxyName)) {
            // Names are split on commas without trimming. For ".A, .B" the second name is " .B",
            // which does not start with "." and fails in Class.forName, so it is skipped.
            String[] pluginNameList = pluginAppProxyName.split(",");
            for (String pluginName : pluginNameList) {
                if (newAppListener(pluginName) != null) {
                    mAppListenerList.add(newAppListener(pluginName));
                }
            }
        }

        /**
         * 加载插件自定义配置
         */
        PluginHandler.getInstance().initConfig(base);

        for (b appListener : mAppListenerList) {
            appListener.onProxyAttachBaseContext(base);
        }
    }

    public void onAppCreate(Application app) {
        mApplication = app;
        // 触发数数初始化
        CLSingleData.getInstance().initOnApp(mApplication);

        for (b appListener : mAppListenerList) {
            appListener.onProxyCreate();
        }
    }

    public void onAppTerminate() {
        for (b appListener : mAppListenerList) {
            appListener.onProxyTerminate();
        }
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
        for (b appListener : mAppListenerList) {
            appListener.onProxyConfigurationChanged(newConfig);
        }
    }
    //-----------Application--end----------

    //-----------Activity--start----------
    public void addActivityAdapter(CLActivityAdapter adapter) {
        // contains uses equals, so adding the same adapter again has no effect.
        if (!mActivityAdapterList.contains(adapter)) {
            mActivityAdapterList.add(adapter);
        }
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onCreate(activity, savedInstanceState);
        }
    }

    public void onStart(Activity activity) {
        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onRestart(activity);
        }
    }

    private PermissionHandler mPermissionHandler;

    public void onResume(Activity activity) {
        // The floating view is shown on every resume and hidden on every pause, so it only appears
        // while an SDK-forwarding activity is in front.
        FloatingManager.getInstance().showFloatingView();

        CLSingleData.getInstance().onResume(activity);

        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        FloatingManager.getInstance().hideFloatingView();

        CLSingleData.getInstance().onPause(activity);

        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        CLSingleData.getInstance().onStop(activity);

        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        // The floating view, the overlay and the timer are all torn down before the duration is
        // reported.
        FloatingManager.getInstance().destroyFloatingView();

        hideTransparentLayer();
        stopLoopToGetTime();

        long quitStamp = System.currentTimeMillis();
        // Integer division drops the remainder: a start at 1,000,000 ms and a destroy at 1,065,900
        // ms give 65 seconds.
        long durationSec = (quitStamp - mEnterStamp) / 1000;
        CLSingleData.getInstance().appDuration(activity, durationSec);
        CLSingleData.getInstance().onExit(activity);

        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onDestroy(activity);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onSaveInstanceState(activity, outState);
        }
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onWindowFocusChanged(activity, hasFocus);
        }
    }

    public void onBackPressed(Activity activity) {
        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onBackPressed(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // 先处理上一次关键权限的回调，其余权限自己单独写外部实现
        mPermissionHandler.onRequestPermissionResult(activity, requestCode, grantResults);

        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (CLActivityAdapter adapter : mActivityAdapterList) {
            adapter.onNewIntent(activity, intent);
        }
    }

    public CLInitListener getInitListener() {
        return mInitListener;
    }
    //-----------Activity--end----------

    //-----------other--start----------
    private long mEnterStamp;

    public Application getApplication() {
        return mApplication;
    }

    /**
     * The provider setters only store values; init reads them, so they must be called before init
     * to have any effect.
     */
    public void setTapClientId(String tapClientId) {
        this.mTapClientId = tapClientId;
    }

    public String getTapClientId() {
        return mTapClientId;
    }

    public void setTapV4ClientId(String tapV4ClientId) {
        this.mTapV4ClientId = tapV4ClientId;
    }

    public String getTapV4ClientId() {
        return mTapV4ClientId;
    }

    public void setTapV4ClientToken(String tapV4ClientToken) {
        this.mTapV4ClientToken = tapV4ClientToken;
    }

    public String getTapV4ClientToken() {
        return mTapV4ClientToken;
    }

    public void setHykbGameId(String hykbGameId) {
        this.mHykbGameId = hykbGameId;
    }

    public String getHykbGameId() {
        return mHykbGameId;
    }

    public void setM4399GameKey(String game4399Key) {
        this.m4399GameKey = game4399Key;
    }

    public String getM4399GameKey() {
        return m4399GameKey;
    }

    /**
     * 开启循环去获取时间
     */
    public void startLoopToGetTime(Activity activity) {
        // Replaces the activity that the handler's dialog and exit act on.
        mCurrActivity = activity;

        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(WHAT_GET_TIME);
                }
            };
        }

        if (!isRunning) {
            isRunning = true;
            // The first message is posted after 5 seconds, then one every 5 seconds after that, on
            // the Timer's own thread; the handler moves the work to its looper thread.
            mTimer.schedule(mTimerTask, 5000, 5000);

            LogUtil.i("start loop to get time");
        }
    }

    public void stopLoopToGetTime() {
        if (mTimer != null) {
            // A cancelled Timer cannot schedule again, so both references are cleared and the next
            // start builds new ones.
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        // Reset last so that startLoopToGetTime can schedule again.
        isRunning = false;
        LogUtil.i("stop loop to get time");
    }
    //-----------other--end----------
}
