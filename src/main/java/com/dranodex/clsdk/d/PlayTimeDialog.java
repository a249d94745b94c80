/*
 * Shows one non-cancelable play-time notice whose only button hands control back through
 * OnClickListener.
 */
package com.dranodex.clsdk.d;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dranodex.clsdk.R;

/**
 * 防沉迷游戏时间提示
 */
public class PlayTimeDialog {
    /**
     * Kept static so a second show while the first dialog is still up returns without stacking
     * another.
     */
    private static AlertDialog sDialog;

    /**
     * 已经显示时不再重复弹出
     */
    public static void show(Activity activity, final OnClickListener onClick, Kind kind) {
        if (sDialog != null && sDialog.isShowing()) {
            return;
        }
        sDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.cl_single_play_time_title)
                .setMessage(kind.message)
                .setCancelable(false)
                .setPositiveButton(R.string.cl_single_play_time_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClick.onClick();
                    }
                })
                .show();
    }

    public interface OnClickListener {
        void onClick();
    }

    public enum Kind {
        /**
         * 不在允许游戏的时段
         */
        b(R.string.cl_single_play_time_outside_hours);

        /**
         * String resource id used as the dialog message.
         */
        final int message;

        Kind(int message) {
            this.message = message;
        }
    }
}
