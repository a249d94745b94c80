/*
 * Non-cancelable full-screen dialog over an activity, holding one empty view on a transparent
 * background, so the game stays visible underneath while the dialog's window takes the touches.
 */
package com.dranodex.clsdk.d;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * 实名认证期间盖住游戏的全屏透明层
 */
public class TransparentFullscreenDialog extends Dialog {

    public TransparentFullscreenDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setOwnerActivity(activity);
        setCancelable(false);
        setContentView(new View(activity));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Setting the layout after the content makes the window fill the screen instead of
        // wrapping the empty view.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
