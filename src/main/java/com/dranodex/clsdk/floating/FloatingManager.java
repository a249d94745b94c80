/*
 * Holds at most one FloatingView through a singleton: setup replaces any earlier view, while show,
 * hide and destroy act on the current one.
 */
package com.dranodex.clsdk.floating;

import android.app.Activity;

import java.util.List;

/**
 * 浮窗管理：setupFloatingView之前显示、隐藏、销毁都不做任何事
 */
public class FloatingManager {
    private static final FloatingManager sInstance = new FloatingManager();

    private FloatingView mFloatingView;

    public static FloatingManager getInstance() {
        return sInstance;
    }

    public void setupFloatingView(Activity activity, List<FloatingView.MenuItem> items,
                                  FloatingView.OnMenuItemClickListener listener) {
        // Destroys the old view first, so two never exist at once.
        destroyFloatingView();
        mFloatingView = new FloatingView(activity);
        mFloatingView.setMenuItems(items, listener);
    }

    public void showFloatingView() {
        if (mFloatingView != null) {
            mFloatingView.show();
        }
    }

    public void hideFloatingView() {
        if (mFloatingView != null) {
            mFloatingView.hide();
        }
    }

    public void destroyFloatingView() {
        if (mFloatingView != null) {
            mFloatingView.destroy();
            // Cleared after destroy, so later calls do nothing until the next setup.
            mFloatingView = null;
        }
    }
}
