/*
 * Asks for any missing key permissions on an activity and calls Callback.onAllFinish once, either
 * at once when all are already granted or when an answer arrives. start builds the handler and
 * asks at once; the activity must forward onRequestPermissionResult, and resume asks again when an
 * earlier request got no answer. mFinished stops any further requests or callbacks, while mPending
 * marks a request still waiting for its result.
 */
package com.dranodex.clsdk.c;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.dranodex.clsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键权限的申请
 */
public class PermissionHandler {
    /**
     * Results carrying any other request code are ignored.
     */
    private static final int REQUEST_CODE = 0x399;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    private final Activity mActivity;
    private final Callback mCallback;
    /**
     * Holds what the last request asked for, so a result can be checked for an answer to each one.
     */
    private String[] mAsked = new String[0];
    private boolean mFinished;
    private boolean mPending;

    private PermissionHandler(Activity activity, Callback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public static PermissionHandler start(Activity activity, Callback callback) {
        PermissionHandler handler = new PermissionHandler(activity, callback);
        handler.request();
        return handler;
    }

    /**
     * 实名透明层关闭后继续：上一次申请被打断、没有得到回答时再申请一次
     */
    public void resume() {
        if (!mFinished && !mPending) {
            request();
        }
    }

    public void onRequestPermissionResult(Activity activity, int requestCode, int[] grantResults) {
        if (requestCode != REQUEST_CODE || mFinished) {
            return;
        }
        // Clearing mPending lets resume ask again if this result turns out empty.
        mPending = false;
        // 申请被打断时grantResults为空，等待下一次申请
        if (grantResults != null && grantResults.length >= mAsked.length) {
            finish();
        }
    }

    private void request() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            finish();
            return;
        }
        mAsked = missing.toArray(new String[0]);
        mPending = true;
        LogUtil.i("request permissions " + missing);
        mActivity.requestPermissions(mAsked, REQUEST_CODE);
    }

    private void finish() {
        mFinished = true;
        mCallback.onAllFinish();
    }

    public interface Callback {
        void onAllFinish();
    }
}
